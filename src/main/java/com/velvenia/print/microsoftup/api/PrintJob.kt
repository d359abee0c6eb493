package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
data class PrintJob(
    val id: String,
    val documents: List<Document>,
    val status: PrintJobStatus,
)
