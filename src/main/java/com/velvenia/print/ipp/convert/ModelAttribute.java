/*
 * Common contract for model wrappers that each yield one IPP attribute.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;

public interface ModelAttribute<A> {
	
	Attribute<A> getAttribute();

}
