/*
 * Rewrites a printer URI into the one requests are sent to. The upper-cased scheme name picks an
 * IppScheme constant, whose remap gives the target scheme, and a missing port is filled from that
 * constant.
 */
package com.velvenia.print.ipp.transport;

import com.velvenia.print.ipp.IppScheme;

import java.net.URI;
import java.net.URISyntaxException;

public class UriParser {

	public static URI parseUri(URI printerUri) {
		try {
			var scheme = IppScheme.valueOf(printerUri.getScheme().toUpperCase());
			return new URI(
				getTargetScheme(scheme),
				printerUri.getUserInfo(),
				printerUri.getHost(),
				getPort(printerUri, scheme),
				printerUri.getPath(),
				printerUri.getQuery(),
				printerUri.getFragment());
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}

	}

	private static String getTargetScheme(IppScheme scheme) {
		return scheme.remap().name().toLowerCase();
	}

	private static int getPort(URI printerUri, IppScheme scheme) {
		int port = printerUri.getPort();
		// URI.getPort returns -1 when no port was given, so only then is the scheme's default
		// used.
		return port == -1 ? scheme.port : port;
	}

}
