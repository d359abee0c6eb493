/*
 * Extends Media with access to the whole payload as a ByteString and its size in bytes.
 */
package com.velvenia.print.media;

import com.velvenia.print.models.Media;

import okio.ByteString;

public interface MediaWithData extends Media {
    ByteString getData();

    long getSize();
}
