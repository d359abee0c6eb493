/*
 * Color choices for a scan: full color or monochrome.
 */
package com.velvenia.scanner;

public enum ColorMode {
    Color,
    Monochrome
}
