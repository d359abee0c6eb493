/*
 * Describes a printer, nesting its capabilities so both serialize as one object.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class PrinterInfo(
    val displayName: String,
    val manufacturer: String,
    val model: String,
    val capabilities: PrinterCapabilities
)
