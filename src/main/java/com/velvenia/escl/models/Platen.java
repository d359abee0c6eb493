/*
 * Wraps the platen's input capabilities, read from one escl-namespace element.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class Platen {
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public InputSourceCaps PlatenInputCaps;
}
