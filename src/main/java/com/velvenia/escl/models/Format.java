/*
 * Holds one format element's text; toString returns it unchanged, null if unset.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class Format {

	@XmlValue
	public String text;

	@Override
	public String toString() {
		return text;
	}
}
