/*
 * Serializable printer state string with its list of detail strings.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
data class PrinterStatus(
    val state: String,
    val details: List<String>
)
