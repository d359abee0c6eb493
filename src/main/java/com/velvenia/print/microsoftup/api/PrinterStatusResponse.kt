/*
 * Serializable wrapper that holds one PrinterStatus under the status key.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
data class PrinterStatusResponse(
    val status: PrinterStatus
)
