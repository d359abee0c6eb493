package com.velvenia.utils;

import java.net.URI;
import java.net.URISyntaxException;

public final class URIUtils {
    private URIUtils() {
        throw new UnsupportedOperationException("Can't instantiate URIUtils");
    }

    /**
     * Keeps path, query and fragment, e.g. "http://host:80/eSCL/ScanJobs/1" gives
     * "/eSCL/ScanJobs/1", so absolute and relative job URLs compare equal.
     */
    public static URI withoutSchemeAndAuthority(URI uri) {
        try {
            // getPath returns decoded text, and this constructor encodes it again, so an escaped
            // space comes back as %20.
            return new URI(null, null, uri.getPath(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
