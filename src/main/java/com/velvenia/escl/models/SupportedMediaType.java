/*
 * Keeps its element's text content as one raw string, with no conversion.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlValue;

public class SupportedMediaType {
    @XmlValue
    public String text;
}
