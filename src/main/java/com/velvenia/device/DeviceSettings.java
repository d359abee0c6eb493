/*
 * Turns a device event's JSON body into nested scanner and printer settings with Moshi. Custom
 * adapters handle image rotation, scan file format and MIME type. Field initializers act as
 * defaults for keys the body leaves out.
 */
package com.velvenia.device;

import com.velvenia.event.Event;
import com.velvenia.image.ImageRotation;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MimeType;
import com.velvenia.scanner.FileFormat;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Settings of a device, parsed from an {@link com.velvenia.event.Event} by a {@link DeviceRegistry}.
 */
@Data
public class DeviceSettings {

    private static final Moshi MOSHI = new Moshi.Builder()
            .add(new ImageRotationAdapter())
            .add(new ScanFileFormatAdapter())
            .add(new MimeTypeAdapter())
            .build();
    private static final JsonAdapter<DeviceSettings> JSON_ADAPTER = MOSHI.adapter(DeviceSettings.class);

    Scanner scanner;
    Printer printer;

    @Data
    public static class Scanner {

        /**
         * The lowercase constants are matched by name against the keys of the sources map in the
         * JSON.
         */
        public enum Source {
            flatbed, feeder;
        }

        @Data
        public static class SourceSettings {
            @Data
            public static class PaperFormatSettings {
                ImageRotation clockwiseRotationDegrees = ImageRotation.ROTATE_0;
                boolean rotateEvenDuplexPages = false;

                private PaperFormatSettings() {
                }
            }

            /**
             * Keyed by the scanner's PaperFormat, written out in full because the printer's
             * PaperFormat is the one imported here.
             */
            Map<com.velvenia.scanner.PaperFormat, PaperFormatSettings> paperFormats = new HashMap<>();
            FileFormat fileFormat = FileFormat.JPEG;

            private SourceSettings() {
            }
        }

        /**
         * Unlike the fields nested inside it, this map has no initializer, so it stays null when
         * the body has no sources.
         */
        Map<Source, SourceSettings> sources;
    }

    @Data
    public static class Printer {

        @Data
        public static class Defaults {
            MimeType mimeType = MimeType.PDF;
            MimeType ippDocumentFormatOverride;
        }

        Defaults defaults;

        Map<PaperFormat, Map<Color, Map<Duplex, String>>> envisionWareLptOnePrinterFamilies;
    }

    public static DeviceSettings fromEvent(final Event deviceEvent) {
        try {
            // The body is turned back into a string for Moshi to parse, and an IOException, such
            // as one from malformed JSON, is rethrown unchecked.
            return JSON_ADAPTER.fromJson(deviceEvent.getBody().toString());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
