/*
 * Pairs the allowed X and Y resolution ranges, each with bounds, default and step.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class ResolutionRange {
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public RangeAndStepOfInt XResolutionRange;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public RangeAndStepOfInt YResolutionRange;
}
