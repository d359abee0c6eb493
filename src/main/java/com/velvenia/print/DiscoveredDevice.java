/*
 * A discovered device's URI, server URI, name and capabilities as one value.
 */
package com.velvenia.print;

import java.net.URI;

public record DiscoveredDevice(URI uri, URI serverUri, String name, DiscoveredCapabilities capabilities) {
}
