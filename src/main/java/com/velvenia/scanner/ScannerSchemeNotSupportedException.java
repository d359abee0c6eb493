/*
 * Unchecked error raised when no provider handles a URI's scheme, with the URI in its message.
 */
package com.velvenia.scanner;

import java.net.URI;

public class ScannerSchemeNotSupportedException extends RuntimeException {

    public ScannerSchemeNotSupportedException(URI uri) {
        super(String.format("Unable to create scanner for URI: %s", uri));
    }
}
