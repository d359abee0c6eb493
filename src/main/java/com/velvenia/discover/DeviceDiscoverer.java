/*
 * Dispatches discovery requests by device type. Only printers are supported: the protocol and
 * optional URI are handed to the printer factory. Any other type throws IllegalArgumentException,
 * which names the type and protocol.
 */
package com.velvenia.discover;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceType;
import com.velvenia.print.DiscoveredDevice;
import com.velvenia.print.PrinterFactory;

import java.net.URI;
import java.util.List;
import java.util.Optional;

@Singleton
public final class DeviceDiscoverer {
	
	private final PrinterFactory printerFactory;
	
	@Inject
	public DeviceDiscoverer(PrinterFactory printerFactory) {
		this.printerFactory = printerFactory;
	}
	
	public List<DiscoveredDevice> discoverDevices(DeviceType type, String protocol, Optional<URI> uri) {
		if (type == DeviceType.PRINTER) {
			return discoverPrinters(protocol, uri);
		}
		else {
			throw new IllegalArgumentException("No support for discovering devices of type " + type + " with protocol " + protocol);
		}
	}

	private List<DiscoveredDevice> discoverPrinters(String protocol, Optional<URI> uri) {
		// An absent URI reaches the factory as null rather than as an Optional.
		return printerFactory.discoverDevices(protocol, uri.orElse(null));
	}
}
