package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Reply to GetServiceInformationRequest. XmlElement(false) reads result and modelName as
 * namespaced attributes, not child elements.
 */
@Serializable
@XmlSerialName(
    "get_service_informationResponse",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
data class GetServiceInformationResponse(
    @XmlElement(false)
    @XmlSerialName(
        "result",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val result: Result,

    @XmlElement(false)
    @XmlSerialName(
        "model_name",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val modelName: String
)
