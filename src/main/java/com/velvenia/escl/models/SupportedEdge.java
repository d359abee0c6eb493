/*
 * Keeps the whole text content of its element as one string, unparsed.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class SupportedEdge {
    @XmlValue
    public String text;
}
