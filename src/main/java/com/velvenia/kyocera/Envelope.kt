/*
 * Models a SOAP 1.2 envelope: a header plus a body whose payload type is T.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@XmlSerialName(value = "Envelope", namespace = "http://www.w3.org/2003/05/soap-envelope", prefix = "SOAP-ENV")
@Serializable
data class Envelope<T>(val header: EnvelopeHeader, val body: EnvelopeBody<T>)
