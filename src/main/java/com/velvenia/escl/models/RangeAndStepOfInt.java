/*
 * Describes an integer setting by bounds, default and step, shifting values between its range and
 * a zero-based one.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class RangeAndStepOfInt {
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int Max;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int Min;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int Normal;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int Step;

	public int getNormalizedMax() {
		return Max - Min;
	}

	/**
	 * Max - getNormalizedMax() equals Min, so with Min -100, Max 100 and Normal 0 the normalized
	 * max is 200, the center 100, and getScaledValue(150) returns 50; Step is not used.
	 */
	public int getNormalizedCenter() {
		return Normal - (Max - getNormalizedMax());
	}

	public int getScaledValue(final int normalized) {
		return normalized + (Max - getNormalizedMax());
	}
}
