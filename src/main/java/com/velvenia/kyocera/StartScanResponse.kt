/*
 * Models the start_scanResponse XML element, whose only content is one result value.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("start_scanResponse", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
data class StartScanResponse(
    @XmlElement(true)
    @XmlSerialName("result", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
    val result: Result
)
