/*
 * Carries one operation id, serialized by xmlutil as a close_sessionRequest XML element.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("close_sessionRequest", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
data class CloseSessionRequest(
    @XmlElement
    @XmlSerialName("operation_id", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
    val operationId: String
)
