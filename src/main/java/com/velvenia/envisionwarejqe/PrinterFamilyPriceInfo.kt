/*
 * Gives a printer family's pricing: cost per unit, free and maximum units, and whether a unit is a
 * page or a sheet.
 */
package com.velvenia.envisionwarejqe

data class PrinterFamilyPriceInfo(
    val maximumUnits: Int,
    val pricePerUnit: Int,
    val freeUnits: Int,
    val unit: PriceUnit
)
