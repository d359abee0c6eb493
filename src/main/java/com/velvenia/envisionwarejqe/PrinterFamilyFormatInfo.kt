/*
 * Describes one printer family's paper size and its color and duplex modes.
 */
package com.velvenia.envisionwarejqe

data class PrinterFamilyFormatInfo(
    val width: Int,
    val height: Int,
    val color: ColorMode,
    val duplex: DuplexMode
)
