/*
 * Holds one intent element's text; toString renders it as Intent{text='...'}.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class Intent {
	@XmlValue
	public String text;

	@Override
	public String toString() {
		return "Intent{" +
			"text='" + text + '\'' +
			'}';
	}

}
