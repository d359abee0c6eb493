/*
 * Maps named paper formats to media sizes using micron dimensions loaded once from a bundled JSON
 * resource. The reverse lookup searches for the format whose media size equals the given one.
 */
package com.velvenia.print;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.print.models.MediaSize;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public enum PaperFormat{
    A4, A3, LETTER, LEGAL, LEDGER;

    private static Map<PaperFormat, PaperFormatInfo> PAPER_FORMAT_INFO;

    static {
        // Loaded in the static initializer; a missing or unreadable resource throws there, so the
        // class fails to initialize.
        try (var stream = PaperFormat.class.getClassLoader()
                .getResourceAsStream("paper-formats/paper-formats.json");
             var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            PAPER_FORMAT_INFO = new Gson().fromJson(
                    reader,
                    new TypeToken<Map<PaperFormat, PaperFormatInfo>>() {}
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PaperFormat fromMediaSize(MediaSize mediaSize) {
        // Searches in declaration order and returns the first equal size; no match throws a
        // RuntimeException.
        return Arrays.stream(PaperFormat.values())
                .filter(paperFormat -> paperFormat.toMediaSize().equals(mediaSize))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Paper format not found for media size " + mediaSize));
    }

    public MediaSize toMediaSize() {
        var formatInfo = PAPER_FORMAT_INFO.get(this);
        return MediaSize.from(MediaSize.Scale.MICRONS)
                .width(formatInfo.widthMicrons())
                .height(formatInfo.heightMicrons())
                .build();
    }
}
