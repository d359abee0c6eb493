/*
 * Holds media content fully in memory as an okio ByteString paired with its MIME type.
 */
package com.velvenia.print.media;

import com.velvenia.print.models.MimeType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import okio.ByteString;

public record ByteStringMedia(ByteString data, MimeType mimeType) implements MediaWithData {

    @Override
    public ByteString getData() {
        return data;
    }

    @Override
    public long getSize() {
        return data.size();
    }

    @Override
    public InputStream getContents() {
        // Each call returns a new stream over the bytes, so the contents can be read any number of
        // times.
        return new ByteArrayInputStream(data.toByteArray());
    }

    @Override
    public MimeType getMimeType() {
        return mimeType;
    }
}
