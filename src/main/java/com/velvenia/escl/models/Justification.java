/*
 * Holds the image's X and Y position from sm-namespace elements as unparsed strings.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class Justification {
	@XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
	public String XImagePosition;
	@XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
	public String YImagePosition;
}
