/*
 * Models the start_scanRequest XML element, which pairs an operation id with scan-image, original
 * and output configuration objects for xmlutil serialization.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("start_scanRequest", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
data class StartScanRequest(
    @XmlElement(true)
    @XmlSerialName("operation_id", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
    val operationId: String,

    val scanImageConfiguration: ScanImageConfiguration,
    val originalConfiguration: OriginalConfiguration,

    val outputImageConfiguration: OutputImageConfiguration
)
