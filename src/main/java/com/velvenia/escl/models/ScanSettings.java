/*
 * Marshals a scan request as the ScanSettings root element in the escl namespace, with region,
 * resolution, color, format, page and image-adjustment fields split between the escl and sm
 * namespaces. Every field is a reference type, so any left null is omitted from the XML and only
 * the values a caller sets are written. Most choices are plain strings rather than the same-named
 * model types of this package, so the text written is exactly what the caller stores.
 */
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ScanSettings", namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
public class ScanSettings {
    /**
     * Starts as an empty ScanRegions, so callers can set ScanRegions.ScanRegion without creating
     * the wrapper, and the element is written even if no region is set.
     */
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public ScanRegions ScanRegions = new ScanRegions();

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Brightness;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Contrast;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Threshold;

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public String ContentType;
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public String Version;
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public String InputSource;

    /**
     * Resolutions are boxed so each axis can be left out on its own.
     */
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer XResolution;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer YResolution;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String ColorSpace;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String ColorMode;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String CcdChannel;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String FeedDirection;

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public String DocumentFormat;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String DocumentFormatExt;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer NumberOfPages;
    /**
     * Duplex and the blank-page flags are Boolean, so null leaves them out while false is written
     * explicitly.
     */
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Boolean Duplex;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String ContextID;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String BinaryRendering;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public StoredJobRequest StoredJobRequest;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String Intent;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public String MediaType;

    /**
     * Like Brightness, Contrast and Threshold above, these adjustments stay null until set and are
     * then written as whole numbers.
     */
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Gamma;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Highlight;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Shadow;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer Sharpen;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer NoiseRemoval;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Integer CompressionFactor;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Boolean BlankPageDetection;
    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public Boolean BlankPageDetectionAndRemoval;
}
