/*
 * Models the SOAP 1.2 Header, which carries one WS-Addressing Action string.
 */
package com.velvenia.kyocera

import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import kotlinx.serialization.Serializable

@Serializable
@XmlSerialName("Header", "http://www.w3.org/2003/05/soap-envelope", "SOAP-ENV")
data class EnvelopeHeader(
    @XmlElement(true)
    @XmlSerialName("Action", "http://www.w3.org/2005/08/addressing", "wsa")
    val action: String,
)
