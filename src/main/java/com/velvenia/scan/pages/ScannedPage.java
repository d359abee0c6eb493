package com.velvenia.scan.pages;

import okio.Buffer;
import okio.ByteString;

/**
 * The bytes of one scanned page image, held immutably.
 */
public final class ScannedPage {
    private final ByteString bytes;

    /**
     * Private, so from is the only way to create a ScannedPage.
     */
    private ScannedPage(ByteString bytes) {
        this.bytes = bytes;
    }

    public static ScannedPage from(ByteString bytes) {
        return new ScannedPage(bytes);
    }

    /**
     * A fresh buffer for each call, so every reader starts at the first byte.
     */
    public Buffer toBuffer() {
        return new Buffer().write(bytes);
    }

    /**
     * ByteString cannot be changed, so returning it exposes nothing mutable.
     */
    public ByteString asByteString() {
        return bytes;
    }
}
