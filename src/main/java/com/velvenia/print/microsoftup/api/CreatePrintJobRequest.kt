/*
 * Serializable wrapper that holds one PrintJobConfiguration under the key "configuration".
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class CreatePrintJobRequest(val configuration: PrintJobConfiguration)
