/*
 * Binds one content type element's text to a single string field.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class ContentType {
	@XmlValue
	public String text;
}
