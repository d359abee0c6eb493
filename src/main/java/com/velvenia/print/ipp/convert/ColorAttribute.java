/*
 * Converts a Color model value into the IPP print-color-mode attribute, choosing the keyword once
 * in the constructor.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.model.Types;
import com.velvenia.print.models.Color;

public class ColorAttribute implements ModelAttribute<String> {

	private final String color;
	
	public ColorAttribute(Color color) {
		switch (color) {
		case STANDARD_COLOR:
			this.color = "color";
			break;
		// Every Color other than STANDARD_COLOR falls to monochrome.
		default:
			this.color = "monochrome";
			break;
		}
	}
	
	@Override
	public Attribute<String> getAttribute() {
		return Types.printColorMode.of(color);
	}
}
