/*
 * Maps the kmscn retrieve_imageResponse XML element to a Kotlin object for decoding with xmlutil.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
	"retrieve_imageResponse",
	"http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
	"kmscn"
)
/**
 * The result child element is required, so decoding fails if it is missing.
 */
data class RetrieveImageResponse(
	@XmlElement
	@XmlSerialName("result", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
	val result: Result
)
