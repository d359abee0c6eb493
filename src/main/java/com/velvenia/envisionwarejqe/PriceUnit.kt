/*
 * Maps the wire integer that says whether a price is per page or per sheet; fromInt throws on any
 * other code.
 */
package com.velvenia.envisionwarejqe

enum class PriceUnit(val encoded: Int) {
    Page(0),
    Sheet(1);

    companion object {
        private val intToValue = entries.associateBy(PriceUnit::encoded)
        fun fromInt(value: Int) = intToValue[value]!!
    }
}
