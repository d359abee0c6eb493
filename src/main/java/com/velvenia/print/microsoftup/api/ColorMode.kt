/*
 * Two serialized color modes, each converted to and from a matching Color value by exhaustive when
 * expressions.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.print.models.Color
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class ColorMode {
	/**
	 * JSON uses the lowercase name "color", not the constant name.
	 */
	@SerialName("color")
	COLOR,

	@SerialName("grayscale")
	GRAYSCALE;

	fun toColor() = when (this) {
		COLOR -> Color.STANDARD_COLOR
		GRAYSCALE -> Color.STANDARD_MONOCHROME
	}

	companion object {
		fun fromColor(color: Color) = when (color) {
			Color.STANDARD_COLOR -> COLOR
			Color.STANDARD_MONOCHROME -> GRAYSCALE
		}
	}
}
