/*
 * Maps a Scaling value to the IPP print-scaling attribute through its string form. shouldSet
 * returns false for Scaling.IGNORE, which marks the attribute as one to omit.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.model.Types;
import com.velvenia.print.models.Scaling;

public class ScalingAttribute implements ConditionalModelAttribute<String> {

	private final Scaling scaling;
	
	public ScalingAttribute(Scaling scaling) {
		this.scaling = scaling;
	}
	
	@Override
	public Attribute<String> getAttribute() {
		return Types.printScaling.of(scaling.getAsString());
	}

	@Override
	public boolean shouldSet() {
		return !scaling.equals(Scaling.IGNORE);
	}
}
