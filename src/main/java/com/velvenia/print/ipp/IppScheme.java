/*
 * Lists the URI schemes accepted for IPP printers, each with its default port. Remapping turns the
 * ipp and ipps schemes into HTTP and HTTPS.
 */
package com.velvenia.print.ipp;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum IppScheme {
    HTTP(80),
    HTTPS(443),
    IPP(631),
    IPPS(631);

    /**
     * Keyed by the uppercase constant names, so lookups here must match case exactly.
     */
    private static final Map<String, IppScheme> BY_NAME = Arrays.stream(IppScheme.values())
            .collect(Collectors.toUnmodifiableMap(Enum::name, Function.identity()));
    private static final Map<IppScheme, IppScheme> SCHEME_REMAPS = Map.ofEntries(
            Map.entry(IPP, HTTP),
            Map.entry(IPPS, HTTPS)
    );

    public final int port;

    /**
     * Matches the constant names case-insensitively, so "ipps" and "IPPS" both pass; null is
     * rejected.
     */
    public static boolean isSupported(String schemeString) {
        if (schemeString == null) {
            return false;
        } else {
            for (IppScheme scheme : IppScheme.values()) {
                if (scheme.name().equalsIgnoreCase(schemeString)) {
                    return true;
                }
            }
            return false;
        }
    }

    IppScheme(int port) {
        this.port = port;
    }

    public IppScheme remap() {
        // HTTP and HTTPS have no entry in the map, so they map to themselves.
        return SCHEME_REMAPS.getOrDefault(this, this);
    }
}
