/*
 * Models the retrieve_imageRequest XML element in the scan_operation namespace under the kmscn
 * prefix, carrying one operation id string.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "retrieve_imageRequest",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
data class RetrieveImageRequest(
    @XmlElement
    @XmlSerialName(
        value = "operation_id",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val operationId: String
)
