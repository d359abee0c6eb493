/*
 * Printable content, exposed as an input stream together with its MIME type.
 */
package com.velvenia.print.models;

import java.io.InputStream;

public interface Media {
    InputStream getContents();

    MimeType getMimeType();
}
