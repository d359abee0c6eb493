/*
 * Duplex modes: single-sided, or two-sided flipped on the long or the short edge.
 */
package com.velvenia.print.models;

public enum Duplex {
    DUPLEX_NONE,
    DUPLEX_LONG_EDGE,
    DUPLEX_SHORT_EDGE
}
