/*
 * Declares the output image settings as a kmscn-prefixed XML element in the scan_operation
 * namespace, holding one file format value.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "output_image_configuration",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
data class OutputImageConfiguration(
    @XmlElement
    @XmlSerialName(
        value = "image_file_format",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val fileFormat: FileFormat
)
