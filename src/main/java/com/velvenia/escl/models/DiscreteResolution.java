/*
 * Pairs horizontal and vertical resolution from escl-namespace elements; both are primitive ints,
 * so an absent element leaves 0.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class DiscreteResolution {
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int XResolution;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public int YResolution;
}
