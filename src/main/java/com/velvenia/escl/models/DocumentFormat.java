/*
 * Maps each supported document format to its MIME type, the file extension used for it and whether
 * it is an image; parseFromMimeType turns a MIME string back into a constant.
 */
package com.velvenia.escl.models;

public enum DocumentFormat {
    AUTO("application/octet-stream", ".octetstream", false),
    PDF("application/pdf", ".pdf", false),
    POSTSCRIPT("application/postscript", ".ps", false),
    XHTML("application/vnd.pwg-xhtml-print+xml", ".xhtml", false),
    PCL("application/vnd.hp-PCL", ".pcl", false),
    G3FAX("image/g3fax", ".g3", false),
    JPEG("image/jpeg", ".jpg", true),
    PNG("image/png", ".png", true),
    TIFF("image/tiff", ".tiff", true),
    TIFF_FX("image/tiff-fx", ".tfx", false),
    HTML("text/html", ".html", false),
    /**
     * TEXT and its three charset variants all share ".txt", so the extension alone does not
     * identify the format.
     */
    TEXT("text/plain", ".txt", false),
    TEXT_ISO("text/plain; charset=ISO-8859-1", ".txt", false),
    TEXT_ASCII("text/plain; charset=US-ASCII", ".txt", false),
    TEXT_UTF8("text/plain; charset=utf-8", ".txt", false),
    ;

    private String mime;
    private String fileExtension;
    /**
     * True only for JPEG, PNG and TIFF.
     */
    private boolean isImage;

    DocumentFormat(final String mime, final String fileExtension, final boolean isImage) {
        this.mime = mime;
        this.fileExtension = fileExtension;
        this.isImage = isImage;
    }

    public String getMimeType() {
        return mime;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Walks the constants in declaration order for an exact case-insensitive match: "IMAGE/PNG"
     * gives PNG, but "text/plain;charset=utf-8" without the space matches nothing and yields null,
     * as does null input.
     */
    public static DocumentFormat parseFromMimeType(String mimeType) {
        for (DocumentFormat documentFormat : DocumentFormat.values()) {
            if (documentFormat.mime.equalsIgnoreCase(mimeType)) {
                return documentFormat;
            }
        }
        return null;
    }
}
