/*
 * Width and height in microns for one paper format, decoded from JSON by PaperFormat.
 */
package com.velvenia.scanner

import kotlinx.serialization.Serializable

@Serializable
internal data class PaperFormatInfo(val widthMicrons: Int, val heightMicrons: Int)
