/*
 * Sends a single page range from 1 through totalPages inclusive. With totalPages 5 the range is
 * 1..5, and a value below 1 gives an empty IntRange.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.model.Types;

import java.util.List;

import kotlin.ranges.IntRange;

public class PageRangesAttribute implements ModelAttribute<IntRange> {

	private final List<IntRange> ranges;
	
	public PageRangesAttribute(int totalPages) {
		ranges = List.of(new IntRange(1, totalPages));
	}
	
	@Override
	public Attribute<IntRange> getAttribute() {
		return Types.pageRanges.of(ranges);
	}
}
