/*
 * Describes what a printer reports about itself through read-only accessors. These cover
 * identification, speed, supported print options and formats, and a free-form map of string
 * attributes.
 */
package com.velvenia.print.models;

import java.util.List;
import java.util.Map;

/**
 * Provides the capabilities of a printer.
 */
public interface PrinterCapabilities {
    String name();

    String location();

    String info();

    String makeAndModel();

    int pagesPerMinute();

    int pagesPerMinuteColor();

    List<Color> colorsSupported();

    List<MediaSize> mediaSizesSupported();

    List<Duplex> duplexSupported();

    String ippVersion();

    Map<String, String> attributes();

    boolean isPdfPrintSupported();

    List<Scaling> scalingModesSupported();

    List<String> mimeTypes();
}
