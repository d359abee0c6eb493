package com.velvenia.print.models;

/**
 * Document formats the connector sends to printers; toString() is the MIME type text.
 */
public enum MimeType {
    /**
     * toString gives the MIME text, while name() still gives PDF or POSTSCRIPT.
     */
    PDF("application/pdf"),
    POSTSCRIPT("application/postscript");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
