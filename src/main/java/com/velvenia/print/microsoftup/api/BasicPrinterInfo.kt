/*
 * Serializable data class that holds only a printer id string.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class BasicPrinterInfo(
	val id: String,
)
