/*
 * Wraps one scan region with an optional MustHonor flag; a null flag is left out of the XML.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;

public class ScanRegions {
        @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
        public ScanRegion ScanRegion;
        @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
        public Boolean     MustHonor;
    }
