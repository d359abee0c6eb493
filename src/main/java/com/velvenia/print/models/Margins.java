/*
 * Margin presets, each holding its width in millimetres: borderless is 0 and standard is 5.
 */
package com.velvenia.print.models;

public enum Margins {
    BORDERLESS(0), STANDARD(5);

    private final int millimetres;

    Margins(int millimetres) {
        this.millimetres = millimetres;
    }

    public int toMillimetres() {
        return millimetres;
    }
}
