/*
 * A class with no properties that serializes to an empty get_authentication_status request element
 * under the kmauth prefix.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("get_authentication_statusRequest", "http://www.kyoceramita.com/ws/km-wsdl/security/authentication_authorization", "kmauth")
class GetAuthenticationStatusRequest
