/*
 * Maps the close_sessionResponse SOAP element in the scan_operation namespace to an object whose
 * single result child element is decoded into Result.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * The name and namespace must match the incoming XML exactly for decoding to succeed.
 */
@XmlSerialName(
    value = "close_sessionResponse",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
@Serializable
internal data class CloseSessionResponse(
    @XmlElement
    @XmlSerialName(
        value = "result",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val result: Result
)
