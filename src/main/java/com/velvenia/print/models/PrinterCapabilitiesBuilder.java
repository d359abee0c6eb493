/*
 * Collects printer capability values through fluent setters and turns them into a
 * PrinterCapabilities object. build returns an anonymous object that reads the builder's fields on
 * every call instead of copying them. Setters called after build therefore still change what the
 * built object reports, and every object built from one builder shares that state. Colours, media
 * sizes and attributes come back as unmodifiable views, while the MIME type, duplex and scaling
 * lists come back as stored.
 */
package com.velvenia.print.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PrinterCapabilitiesBuilder {
    private String name;
    private String location;
    private String info;
    private String makeAndModel;
    private int pagesPerMinute;
    private int pagesPerMinuteColor;
    /**
     * List fields start empty, so a capability never set reports an empty list rather than null.
     */
    private List<Color> colorsSupported = new ArrayList<>();
    private List<MediaSize> mediaSizesSupported = new ArrayList<>();
    private List<String> mimeTypes = new ArrayList<>();
    private List<Duplex> duplexSupported = new ArrayList<>();
    private String ippVersion;
    /**
     * Final and filled in place by withAttribute, unlike the list fields, which setters replace.
     */
    private final Map<String, String> attributes = new HashMap<>();
    private boolean isPdfPrintSupported;
    private List<Scaling> scalingModesSupported = new ArrayList<>();

    public PrinterCapabilitiesBuilder withMimeTypes(List<String> mimeTypes) {
        // Stores the caller's list itself, so later changes to that list show through the built
        // capabilities.
        this.mimeTypes = mimeTypes;
        return this;
    }

    public PrinterCapabilitiesBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public PrinterCapabilitiesBuilder withLocation(String location) {
        this.location = location;
        return this;
    }

    public PrinterCapabilitiesBuilder withInfo(String info) {
        this.info = info;
        return this;
    }

    public PrinterCapabilitiesBuilder withMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
        return this;
    }

    public PrinterCapabilitiesBuilder withPagesPerMinute(int pagesPerMinute) {
        this.pagesPerMinute = pagesPerMinute;
        return this;
    }

    public PrinterCapabilitiesBuilder withPagesPerMinuteColor(int pagesPerMinuteColor) {
        this.pagesPerMinuteColor = pagesPerMinuteColor;
        return this;
    }

    public PrinterCapabilitiesBuilder withDuplexSupported(boolean isDuplexSupported) {
        // Expands a yes/no input into a list: true gives all three modes, false gives only
        // DUPLEX_NONE.
        if (isDuplexSupported) {
            this.duplexSupported = List.of(Duplex.DUPLEX_NONE, Duplex.DUPLEX_LONG_EDGE, Duplex.DUPLEX_SHORT_EDGE);
        } else {
            this.duplexSupported = List.of(Duplex.DUPLEX_NONE);
        }
        return this;
    }

    public PrinterCapabilitiesBuilder withIppVersion(String ippVersion) {
        this.ippVersion = ippVersion;
        return this;
    }

    public PrinterCapabilitiesBuilder withColorSupported(boolean colorsSupported) {
        // True gives monochrome then colour, false gives only monochrome, so after this call
        // monochrome is listed either way.
        this.colorsSupported = colorsSupported ?
                List.of(Color.STANDARD_MONOCHROME, Color.STANDARD_COLOR) :
                List.of(Color.STANDARD_MONOCHROME);
        return this;
    }

    public PrinterCapabilitiesBuilder withMediaSizesSupported(List<MediaSize> mediaSizesSupported) {
        // Rejects null with NullPointerException, so mediaSizesSupported never wraps a null list.
        this.mediaSizesSupported = Objects.requireNonNull(mediaSizesSupported);
        return this;
    }

    public PrinterCapabilitiesBuilder withAttribute(String key, String value) {
        // Keys must be non-null but values may be null. A repeated key replaces the earlier value.
        this.attributes.put(Objects.requireNonNull(key), value);
        return this;
    }

    public PrinterCapabilitiesBuilder withPdfPrintSupported(boolean isPdfPrintSupported) {
        this.isPdfPrintSupported = isPdfPrintSupported;
        return this;
    }

    public PrinterCapabilitiesBuilder withScalingModesSupported(List<Scaling> scalingModesSupported) {
        // Kept by reference. Null is accepted here and would then be returned by
        // scalingModesSupported.
        this.scalingModesSupported = scalingModesSupported;
        return this;
    }

    public PrinterCapabilities build() {
        return new PrinterCapabilities() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public String location() {
                return location;
            }

            @Override
            public String info() {
                return info;
            }

            @Override
            public String makeAndModel() {
                return makeAndModel;
            }

            @Override
            public int pagesPerMinute() {
                return pagesPerMinute;
            }

            @Override
            public int pagesPerMinuteColor() {
                return pagesPerMinuteColor;
            }

            @Override
            public List<Color> colorsSupported() {
                // Wraps the current list on each call, so callers cannot modify it through this
                // view.
                return Collections.unmodifiableList(colorsSupported);
            }

            @Override
            public List<MediaSize> mediaSizesSupported() {
                return Collections.unmodifiableList(mediaSizesSupported);
            }

            @Override
            public List<String> mimeTypes() {
                return mimeTypes;
            }

            @Override
            public List<Duplex> duplexSupported() {
                // Returns the immutable list set by withDuplexSupported, or the initial empty
                // ArrayList if that setter was never called.
                return duplexSupported;
            }

            @Override
            public String ippVersion() {
                return ippVersion;
            }

            @Override
            public Map<String, String> attributes() {
                // A read-only view over the live map, so attributes added later through
                // withAttribute still appear.
                return Collections.unmodifiableMap(attributes);
            }

            @Override
            public boolean isPdfPrintSupported() {
                return isPdfPrintSupported;
            }

            @Override
            public List<Scaling> scalingModesSupported() {
                return scalingModesSupported;
            }
        };
    }
}
