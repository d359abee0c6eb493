/*
 * Holds a discovered service's name and the URI built to reach it.
 */
package com.velvenia.print.ipp.mdns;

import java.net.URI;

public record IppServer(String name, URI url) {
}
