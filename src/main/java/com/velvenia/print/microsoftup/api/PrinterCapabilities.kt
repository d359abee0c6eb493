/*
 * Holds the capabilities a printer reports, as a kotlinx.serialization data class; content types
 * use the default list serializer.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

/**
 * The color, duplex, media size and scaling lists each name their own custom serializer instead of
 * the default list handling.
 */
@Serializable
internal data class PrinterCapabilities(
    val contentTypes: List<String>,
    @Serializable(with = ColorModesIgnoreUnknownsSerializer::class) val colorModes: List<ColorMode>,
    @Serializable(with = DuplexModesIgnoreUnknownsSerializer::class) val duplexModes: List<DuplexMode>,
    @Serializable(with = MediaSizesIgnoreUnknownsSerializer::class) val mediaSizes: List<MediaSize>,
    @Serializable(with = ScalingsIgnoreUnknownsSerializer::class) val scalings: List<Scaling>
)
