/*
 * Holds a print job's settings as one kotlinx-serializable value; scaling may be null.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class PrintJobConfiguration(
    val mediaSize: MediaSize,
    val colorMode: ColorMode,
    val duplexMode: DuplexMode,
    val copies: Int,
    val scaling: Scaling?
)
