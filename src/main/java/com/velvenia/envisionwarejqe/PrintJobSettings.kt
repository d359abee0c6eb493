/*
 * Holds the fields of a print job submission, with price, page count and copies as plain integers.
 */
package com.velvenia.envisionwarejqe

data class PrintJobSettings(
    val printerFamily: String,
    val documentName: String,
    val stationId: String,
    val userId: String,
    val price: Int,
    val pages: Int,
    val copies: Int,
)
