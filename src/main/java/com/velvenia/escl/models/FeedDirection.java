/*
 * Binds one feed direction element's text to a private field through JAXB.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class FeedDirection {
	@XmlValue
	private String text;
}
