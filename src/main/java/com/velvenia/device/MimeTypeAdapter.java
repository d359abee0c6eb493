/*
 * Moshi adapter mapping a JSON string to the MimeType constant whose toString matches it exactly;
 * an unmatched string throws NoSuchElementException.
 */
package com.velvenia.device;

import com.velvenia.print.models.MimeType;
import com.squareup.moshi.FromJson;

import java.util.Arrays;

public class MimeTypeAdapter {
    @FromJson
    MimeType fromJson(String mimeType) {
        return Arrays.stream(MimeType.values())
                .filter(mimeTypeEnumValue -> mimeTypeEnumValue.toString().equals(mimeType))
                .findAny()
                .orElseThrow();
    }
}
