/*
 * Empty payload that serializes to a bare open_sessionRequest element.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("open_sessionRequest", KMSCN, "kmscn")
class OpenSessionRequest
