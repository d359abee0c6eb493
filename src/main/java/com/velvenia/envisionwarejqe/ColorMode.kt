/*
 * Maps each color mode to its protocol integer; fromInt throws on unknown codes.
 */
package com.velvenia.envisionwarejqe

enum class ColorMode(val encoded: Int) {
    BlackAndWhite(0),
    Color(1);

    companion object {
        private val intToValue = entries.associateBy { it.encoded }
        fun fromInt(i: Int): ColorMode = intToValue[i]!!
    }
}
