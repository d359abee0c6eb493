/*
 * One setting profile: the sets of color modes, content types and document formats, plus the
 * supported resolutions, each read from its own wrapper or element. The Sets keep a single copy of
 * entries that compare equal. Because none is created up front, a Set stays null when its wrapper
 * element is missing.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.Schemas;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import static com.velvenia.escl.xml.Schemas.PWG;
import static com.velvenia.escl.xml.Schemas.SCAN;

public class SettingProfile {
    @XmlElementWrapper(name = "ColorModes", namespace = SCAN)
    @XmlElement(name = "ColorMode", namespace = SCAN)
    public Set<ColorMode> ColorModes;
    @XmlElementWrapper(name = "ContentTypes", namespace = SCAN)
    @XmlElement(name = "ContentType", namespace = SCAN)
    public Set<ContentType> ContentTypes;
    /**
     * The wrapper is in the SCAN namespace, but each DocumentFormat child must be in PWG to be
     * collected.
     */
    @XmlElementWrapper(name = "DocumentFormats", namespace = SCAN)
    @XmlElement(name = "DocumentFormat", namespace = PWG)
    public Set<Format> DocumentFormats;
    @XmlElement(namespace = Schemas.SCAN)
    public SupportedResolutions SupportedResolutions;

    @Override
    public String toString() {
        return "SettingProfile{" +
                "ColorModes=" + ColorModes +
                ", ContentTypes=" + ContentTypes +
                ", DocumentFormats=" + DocumentFormats +
                ", SupportedResolutions=" + SupportedResolutions +
                '}';
    }
}
