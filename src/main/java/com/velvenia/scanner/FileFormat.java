/*
 * Output file formats for scans, each carrying the MIME type that mimeType() returns.
 */
package com.velvenia.scanner;

public enum FileFormat {

    JPEG("image/jpeg"),
    PDF("application/pdf");

    final String mimeType;

    FileFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
