package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Request to get the capability of the machine.
 */
@Serializable
@XmlSerialName("get_capabilityRequest", namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", prefix = "kmscn")
internal class GetCapabilityRequest
