/*
 * The two colour modes used by print settings and printer capabilities.
 */
package com.velvenia.print.models;

public enum Color {
    STANDARD_COLOR, STANDARD_MONOCHROME
}
