/*
 * Wraps a copy count as the IPP copies attribute; the constructor stores the count as given, and
 * each getAttribute call builds from it.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.model.Types;

public class CopiesAttribute implements ModelAttribute<Integer> {

	private final int numberOfCopies;
	
	public CopiesAttribute(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	@Override
	public Attribute<Integer> getAttribute() {
		return Types.copies.of(numberOfCopies);
	}
}
