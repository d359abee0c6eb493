/*
 * Serializable print job status whose only field is a state string.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class PrintJobStatus(
    val state: String,
)
