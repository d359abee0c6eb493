/*
 * Moshi adapter picking the FileFormat whose mimeType() equals the JSON string; an unknown string
 * throws NoSuchElementException from orElseThrow.
 */
package com.velvenia.device;

import com.velvenia.scanner.FileFormat;
import com.squareup.moshi.FromJson;

import java.util.Arrays;

public class ScanFileFormatAdapter {
    @FromJson
    FileFormat fromJson(String mimeType) {
        return Arrays.stream(FileFormat.values())
                .filter(format -> format.mimeType().equals(mimeType))
                .findAny()
                .orElseThrow();
    }
}
