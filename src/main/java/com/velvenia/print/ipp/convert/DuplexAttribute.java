/*
 * Maps a Duplex model value to the matching IPP sides keyword, chosen once at construction.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.model.Types;
import com.velvenia.print.models.Duplex;

public class DuplexAttribute implements ModelAttribute<String> {

	private final String duplexType;
	
	public DuplexAttribute(Duplex duplex) {
		// With no default, this switch expression compiles only while it names every Duplex
		// constant, so a new constant needs a case here.
		duplexType = switch(duplex) {
			case DUPLEX_NONE -> "one-sided";
			case DUPLEX_LONG_EDGE -> "two-sided-long-edge";
			case DUPLEX_SHORT_EDGE -> "two-sided-short-edge";
		};
	}
	
	@Override
	public Attribute<String> getAttribute() {
		return Types.sides.of(duplexType);
	}
}
