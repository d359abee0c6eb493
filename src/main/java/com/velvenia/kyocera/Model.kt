/*
 * XML namespace URIs shared by the serializable message types: envelope, addressing, scan
 * operation and authentication.
 */
package com.velvenia.kyocera

// ns
const val SOAP_ENV: String = "http://www.w3.org/2003/05/soap-envelope"
const val WSA: String = "http://www.w3.org/2005/08/addressing"
const val KMSCN: String = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation"
const val KMAUTH: String = "http://www.kyoceramita.com/ws/km-wsdl/security/authentication_authorization"
