/*
 * Extends ModelAttribute with shouldSet, so an attribute can report whether it applies.
 */
package com.velvenia.print.ipp.convert;

public interface ConditionalModelAttribute<A> extends ModelAttribute<A> {
	
	boolean shouldSet();
}
