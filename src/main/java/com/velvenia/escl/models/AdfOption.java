/*
 * Binds the text of one AdfOptions entry to a plain string.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class AdfOption {
	@XmlValue
	public String text;
}
