/*
 * Describes what one input source can scan: size limits, optical resolution, region count and
 * risky margins, plus lists of feed directions, edge detection, media types, intents and setting
 * profiles, all read from escl-namespace elements.
 */
package com.velvenia.escl.models;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class InputSourceCaps {
	/**
	 * These lists carry no wrapper annotation, so each repeated element of this name adds one
	 * entry.
	 */
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public List<FeedDirection> FeedDirections;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public List<SupportedEdge> EdgeAutoDetection;

	/**
	 * Boxed Integer, so an absent element stays null and can be told apart from an explicit 0.
	 */
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxHeight;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MinHeight;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxWidth;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MinWidth;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxPhysicalHeight;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxPhysicalWidth;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxOpticalYResolution;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxOpticalXResolution;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer MaxScanRegions;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public List<SupportedMediaType> SupportedMediaTypes;

	/**
	 * The four margins are likewise null when the element is missing; check before unboxing.
	 */
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer RiskyLeftMargin;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer RiskyRightMargin;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer RiskyTopMargin;
	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public Integer RiskyBottomMargin;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public List<Intent> SupportedIntents;

	@XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
	public List<SettingProfile> SettingProfiles;
}
