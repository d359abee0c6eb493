/*
 * Reports whether a feeder exists, along with its capacity, duplex and pickup abilities, and its
 * resolutions.
 */
package com.velvenia.scanner;

import java.util.List;

public interface FeederCapabilities {

    boolean hasFeeder();

    int capacity();

    boolean duplex();

    boolean singlePagePickup();

    boolean detectPaperLoaded();

    List<Resolution> resolutions();

}
