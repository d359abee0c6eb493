/*
 * Holder for a job name and a PIN, each bound to a SCAN-namespace element with the same name.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.Schemas;

import javax.xml.bind.annotation.XmlElement;

public class StoredJobRequest {
    @XmlElement(namespace = Schemas.SCAN)
    public String JobName;
    @XmlElement(namespace = Schemas.SCAN)
    public String PIN;
}
