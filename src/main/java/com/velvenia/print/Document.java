/*
 * Parses a print event's JSON body into a print job description. fromEventBody reads the top-level
 * fields, then reads the nested ticket.print object through small helpers for margins, duplex,
 * copies, media size, page ranges and scaling. Any failure, from a missing member to a malformed
 * UUID or URL, is wrapped in a DocumentParseException that names the document id if it was already
 * read. The nullable accessors only restate the record components so they can carry the
 * annotation.
 */
package com.velvenia.print;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvenia.device.DeviceId;
import com.velvenia.json.Json;
import com.velvenia.print.exception.DocumentParseException;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.Margins;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.Scaling;

import java.net.URL;
import java.time.Instant;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.Nullable;

public record Document(
        UUID documentId,
        @Nullable UUID scanId,
        @Nullable UUID lockId,
        String title,
        @Nullable URL url,
        @Nullable UUID pdfFileId,
        Color color,
        Margins margins,
        Duplex duplex,
        int numberOfCopies,
        MediaSize mediaSize,
        Pages pages,
        DeviceId deviceId,
        Instant createdAt,
        Scaling scaling,
        @Nullable String originalTitleSensitiveDataId) {

    public static Document fromEventBody(JsonObject body) {
        // Declared outside the try so the catch can put it in the message; it stays null if
        // documentId itself fails to parse.
        UUID documentId = null;

        try {
            documentId = getUUID(body, "documentId");
            UUID scanId = null;
            UUID lockId = null;

            // If scanId is present, lockId must be present too; a missing lockId fails the whole
            // parse.
            if (body.has("scanId")) {
                scanId = getUUID(body, "scanId");
                lockId = getUUID(body, "lockId");
            }

            var deviceId = new DeviceId(getString(body, "deviceId"));
            URL url = null;
            UUID pdfFileId = null;

            // url takes precedence, and pdfFileId is read only when url is absent; both may end up
            // null.
            if (body.has("url")) {
                url = new URL(getString(body, "url"));
            } else if (body.has("pdfFileId")) {
                pdfFileId = getUUID(body, "pdfFileId");
            }

            var title = getString(body, "title");
            // createdAt is read as epoch milliseconds.
            var createdAt = Instant.ofEpochMilli(body.get("createdAt").getAsLong());

            var printTicket = body
                    .getAsJsonObject("ticket")
                    .getAsJsonObject("print");

            var colorType = Json.get(printTicket,
                    "color.type",
                    Integer.class);

            // Only 0 selects color; any other value, for example 1, gives monochrome.
            var color = colorType == 0
                    ? Color.STANDARD_COLOR
                    : Color.STANDARD_MONOCHROME;

            var margins = margins(printTicket);
            var duplex = duplex(printTicket);
            var numberOfCopies = Json.get(printTicket, "copies.copies", Integer.class);
            var mediaSize = mediaSize(printTicket);
            var pages = pages(printTicket);
            var scaling = scaling(printTicket);
            String originalTitleSensitiveDataId = null;
            // Optional; it stays null when the key is absent.
            if (body.has("originalTitleSensitiveDataId")) {
                originalTitleSensitiveDataId = getString(body, "originalTitleSensitiveDataId");
            }

            return new Document(documentId,
                    scanId,
                    lockId,
                    title,
                    url,
                    pdfFileId,
                    color,
                    margins,
                    duplex,
                    numberOfCopies,
                    mediaSize,
                    pages,
                    deviceId,
                    createdAt,
                    scaling,
                    originalTitleSensitiveDataId);
        } catch (Exception e) {
            throw new DocumentParseException("Failed to parse event body for document " + documentId, e);
        }
    }

    private static String getString(JsonObject object, String memberName) {
        return object.get(memberName).getAsString();
    }

    private static UUID getUUID(JsonObject object, String memberName) {
        return UUID.fromString(getString(object, memberName));
    }

    private static Margins margins(JsonObject printTicket) {
        var marginType = Json.get(printTicket,
                "margins.type",
                1);

        // Only 0 maps to borderless; any other value gives standard margins.
        return marginType == 0
                ? Margins.BORDERLESS
                : Margins.STANDARD;
    }

    private static MediaSize mediaSize(JsonObject printTicket) {
        var mediaSize = printTicket.getAsJsonObject("media_size");

        // The ticket gives sizes in microns, so the builder is set to the MICRONS scale before the
        // values are applied.
        return MediaSize.from(MediaSize.Scale.MICRONS)
                .width(mediaSize.get("width_microns").getAsInt())
                .height(mediaSize.get("height_microns").getAsInt())
                .build();
    }

    private static Pages pages(JsonObject printTicket) {
        // Each interval becomes a PageRange in ticket order; an interval whose start exceeds its
        // end makes PageRange throw, which fails the parse.
        var pageRanges = StreamSupport.stream(printTicket
                        .getAsJsonObject("page_range")
                        .getAsJsonArray("interval")
                        .spliterator(),
                false
        ).map(Document::pageRange).collect(Collectors.toList());

        return new Pages(pageRanges);
    }

    private static PageRange pageRange(JsonElement jsonElement) {
        var jsonObject = jsonElement.getAsJsonObject();
        return new PageRange(
                jsonObject.get("start").getAsInt(),
                jsonObject.get("end").getAsInt()
        );
    }

    private static Scaling scaling(JsonObject printTicket) {
        // Unlike the integer codes used for color, margins and duplex, the scaling type is a
        // string.
        var scalingType = Json.get(printTicket, "print_scaling.type", "fill");
        return Scaling.fromString(scalingType);
    }

    private static Duplex duplex(JsonObject printTicket) {
        var duplexType = Json.get(printTicket, "duplex.type", Integer.class);
        // Codes 0, 1 and 2 map to none, long edge and short edge; any other code throws, and
        // fromEventBody reports that as a parse failure.
        return switch (duplexType) {
            case 0 -> Duplex.DUPLEX_NONE;
            case 1 -> Duplex.DUPLEX_LONG_EDGE;
            case 2 -> Duplex.DUPLEX_SHORT_EDGE;
            default -> throw new IllegalStateException("Unexpected duplex.type: " + duplexType);
        };
    }

    public boolean isScan() {
        // fromEventBody sets both ids together, so a document built there has both or neither.
        return scanId != null && lockId != null;
    }

    @Nullable
    public UUID scanId() {
        return scanId;
    }

    @Nullable
    public UUID lockId() {
        return lockId;
    }

    @Nullable
    public URL url() {
        return url;
    }

    @Nullable
    public UUID pdfFileId() {
        return pdfFileId;
    }

    @Nullable
    public String originalTitleSensitiveDataId() {
        return originalTitleSensitiveDataId;
    }
}
