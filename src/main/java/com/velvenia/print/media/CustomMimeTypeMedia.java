/*
 * Wraps another MediaWithData to report a different MIME type. Data, size and contents pass
 * through to the wrapped media unchanged.
 */
package com.velvenia.print.media;

import com.velvenia.print.models.MimeType;

import java.io.InputStream;

import okio.ByteString;

public record CustomMimeTypeMedia(MimeType mimeType, MediaWithData media) implements MediaWithData {
    @Override
    public ByteString getData() {
        return media.getData();
    }

    @Override
    public long getSize() {
        return media.getSize();
    }

    @Override
    public InputStream getContents() {
        return media.getContents();
    }

    @Override
    public MimeType getMimeType() {
        // Only the MIME type comes from this record itself.
        return mimeType;
    }
}
