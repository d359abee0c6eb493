/*
 * Maps the scan_operation service-information reply to a data class, reading a result code and the
 * model_name text from elements in the same kmscn namespace as the root.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Reply to GetServiceInformationRequest, with result and modelName as child elements like the other
 * replies.
 */
@Serializable
@XmlSerialName(
    "get_service_informationResponse",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
/**
 * Neither property has a default, so a reply missing either element fails to decode.
 */
data class GetServiceInformationResponse(
    @XmlElement
    @XmlSerialName(
        "result",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val result: Result,

    @XmlElement
    @XmlSerialName(
        "model_name",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val modelName: String
)
