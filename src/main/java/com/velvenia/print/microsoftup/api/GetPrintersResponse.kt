/*
 * Serializable wrapper whose value field holds the BasicPrinterInfo list for printers.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GetPrintersResponse(val value: List<BasicPrinterInfo>)
