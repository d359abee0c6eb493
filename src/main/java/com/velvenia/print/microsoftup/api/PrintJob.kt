/*
 * Holds one print job's id, documents and status for serialization.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class PrintJob(
    val id: String,
    val documents: List<Document>,
    val status: PrintJobStatus,
)
