/*
 * Maps the kmscn open_sessionResponse XML element in the scan_operation namespace onto a Kotlin
 * object via kotlinx.serialization with xmlutil, reading a result child element and an
 * operation_id child element.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "open_sessionResponse",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
/**
 * Neither property has a default, so decoding fails when either child element is missing;
 * operationId keeps the element text as it is.
 */
data class OpenSessionResponse(
    @XmlElement
    @XmlSerialName(
        value = "result",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val result: Result,

    @XmlElement
    @XmlSerialName(
        value = "operation_id",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val operationId: String
)
