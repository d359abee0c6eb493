/*
 * Resolution support in two forms: a list of discrete resolutions taken from the
 * DiscreteResolutions wrapper, and a single range element. Either field stays null when its
 * element is absent.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.Schemas;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import static com.velvenia.escl.xml.Schemas.SCAN;

public class SupportedResolutions {
    @XmlElementWrapper(name = "DiscreteResolutions", namespace = SCAN)
    @XmlElement(name = "DiscreteResolution", namespace = SCAN)
    public List<DiscreteResolution> DiscreteResolutions;
    @XmlElement(namespace = Schemas.SCAN)
    public ResolutionRange ResolutionRange;
}
