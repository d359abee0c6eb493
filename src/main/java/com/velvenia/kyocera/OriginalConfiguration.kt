/*
 * Describes the original to be scanned as a kmscn original_configuration element, whose four child
 * elements carry its image mode, size, orientation and placement, each encoded through
 * kotlinx.serialization with xmlutil.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "original_configuration",
    namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
    prefix = "kmscn"
)
/**
 * The properties are written as child elements in the order they are declared here. None has a
 * default, so decoding fails if a child is absent. XML names come from XmlSerialName, so renaming
 * imageMode still leaves original_image on the wire.
 */
data class OriginalConfiguration(
    @XmlElement
    @XmlSerialName(
        value = "original_image",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val imageMode: ImageMode,

    @XmlElement
    @XmlSerialName(
        value = "original_size",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val size: Size,

    @XmlElement
    @XmlSerialName(
        value = "original_orientation",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val orientation: Orientation,

    @XmlElement
    @XmlSerialName(
        value = "original_placement",
        namespace = "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
        prefix = "kmscn"
    )
    val placement: Placement,
)
