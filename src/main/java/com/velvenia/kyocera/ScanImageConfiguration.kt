/*
 * Represents the kmscn scan_image_configuration XML element, which holds the colour, resolution,
 * duplex mode and an optional binding as child elements in the scan_operation namespace.
 */
package com.velvenia.kyocera

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
	"scan_image_configuration",
	"http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation",
	"kmscn"
)
/**
 * The child elements are written in declaration order: color_selection, scan_resolution,
 * duplex_mode, then binding, which is the only nullable field.
 */
data class ScanImageConfiguration(
	@XmlElement
	@XmlSerialName("color_selection", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
	val color: Color,
	@XmlElement
	@XmlSerialName("scan_resolution", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
	val resolution: Resolution,
	@XmlElement
	@XmlSerialName("duplex_mode", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
	val duplexMode: DuplexMode,
	@XmlElement
	@XmlSerialName("binding", "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation", "kmscn")
	val binding: Binding?
)
