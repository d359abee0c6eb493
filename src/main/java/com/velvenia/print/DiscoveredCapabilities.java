/*
 * Summarizes what a printer reports into paper formats, color modes and duplex modes, passing the
 * last two through unchanged.
 */
package com.velvenia.print;

import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.PrinterCapabilities;

import java.util.List;
import java.util.stream.Stream;

public record DiscoveredCapabilities(
    List<PaperFormat> paperFormats,
    List<Color> colorModes,
    List<Duplex> duplexModes
) {
    public static DiscoveredCapabilities fromCapabilities(PrinterCapabilities capabilities) {
        var paperFormats = capabilities.mediaSizesSupported().stream()
            .flatMap(mediaSize -> {
                try {
                    return Stream.of(PaperFormat.fromMediaSize(mediaSize));
                } catch (Exception e) {
                    return Stream.empty();
                }
            }).toList();

        return new DiscoveredCapabilities(
            paperFormats,
            capabilities.colorsSupported(),
            capabilities.duplexSupported()
        );
    }
}
