/*
 * Chooses between one-sided (SIMPLEX) and two-sided (DUPLEX) page handling.
 */
package com.velvenia.kyocera

enum class DuplexMode {
    SIMPLEX, DUPLEX
}
