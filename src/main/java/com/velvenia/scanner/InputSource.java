package com.velvenia.scanner;

public enum InputSource {

    /**
     * Flatbed input source
     */
    FLATBED,

    /**
     * Feeder
     */
    FEEDER,

    /**
     * Feeder in duplex mode
     */
    FEEDER_DUPLEX,

    /**
     * Single feeder, this is a feeder that allows only one sheet at a time
     */
    SINGLE_FEEDER,

    /**
     * Single feeder in duplex mode
     */
    SINGLE_FEEDER_DUPLEX
    ;

    /**
     * Matching ignores case, so "feeder_duplex" parses, but a null or unknown string throws rather
     * than returning null.
     */
    public static InputSource parse(String s) {
        for (InputSource source : InputSource.values()) {
            if (source.name().equalsIgnoreCase(s)) return source;
        }
        throw new IllegalArgumentException("Could not parse string '" + s + "'");
    }
}
