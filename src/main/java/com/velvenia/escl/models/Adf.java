/*
 * Binds feeder capabilities: separate simplex and duplex input capabilities, a list of options,
 * the sheet capacity and image justification, all read from escl-namespace elements.
 */
package com.velvenia.escl.models;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Adf {
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public InputSourceCaps AdfSimplexInputCaps;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public InputSourceCaps AdfDuplexInputCaps;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public List<AdfOption> AdfOptions;

    /**
     * Primitive int, so a missing FeederCapacity element reads as 0.
     */
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public int FeederCapacity;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Justification Justification;
}
