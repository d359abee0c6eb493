/*
 * Wraps a generic payload as the SOAP 1.2 Body element, written with the SOAP-ENV prefix.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("Body", "http://www.w3.org/2003/05/soap-envelope", "SOAP-ENV")
data class EnvelopeBody<T>(
    val body: T,
)
