/*
 * Creates a Scanner for a URI by asking service-loaded providers whether they handle its scheme.
 */
package com.velvenia.scanner;

import java.net.URI;
import java.util.Collection;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

public final class ScannerFactory {

    /**
     * Loaded once at class initialization, with every provider instantiated eagerly.
     */
    private static final Collection<ScannerProvider> PROVIDERS =
            ServiceLoader.load(ScannerProvider.class)
                    .stream()
                    .map(ServiceLoader.Provider::get)
                    .collect(Collectors.toUnmodifiableList());


    public static Scanner create(final URI uri) {
        // findAny leaves the choice open when several providers match, and no match throws
        // ScannerSchemeNotSupportedException.
        return PROVIDERS.stream().filter(provider -> provider.supportsScheme(uri.getScheme()))
                .findAny()
                .orElseThrow(() -> new ScannerSchemeNotSupportedException(uri))
                .provide(uri);
    }

}
