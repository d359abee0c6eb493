/*
 * Maps duplex modes to integer codes 1 to 3; fromInt throws on others.
 */
package com.velvenia.envisionwarejqe

enum class DuplexMode(val encoded: Int) {
    None(1),
    ShortEdge(2),
    LongEdge(3);

    companion object {
        private val intToValue = entries.associateBy { it.encoded }
        fun fromInt(i: Int): DuplexMode = intToValue[i]!!
    }
}
