/*
 * Plug-in contract: supportsScheme decides whether the provider applies, and provide builds the
 * Scanner.
 */
package com.velvenia.scanner;

import java.net.URI;

public interface ScannerProvider {

    Scanner provide(final URI uri);

    boolean supportsScheme(final String scheme);
}
