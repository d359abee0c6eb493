package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Request for information about the scanner, such as its model name.
 */
@Serializable
@XmlSerialName(
    "get_service_informationRequest",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
/**
 * Carries no fields, so it serializes as an empty element.
 */
internal class GetServiceInformationRequest
