/*
 * Record that wraps a single printer and an optional scanner, and serves the same printer as the
 * default and for every document.
 */
package com.velvenia.device.physical;

import com.velvenia.device.DeviceId;
import com.velvenia.print.Document;
import com.velvenia.print.models.Printer;
import com.velvenia.scanner.Scanner;

import java.net.URI;
import java.util.Optional;
import java.util.Set;

public record SimplePhysicalDevice(
		Set<DeviceId> deviceIds,
		URI printerUri,
		Printer printer,
		Optional<Scanner> scanner
	) implements PhysicalDevice {

	@Override
	public Set<DeviceId> getDeviceIds() {
		return deviceIds;
	}
	
	@Override
	public URI getPrinterUri() {
		return printerUri;
	}
	
	@Override
	public Optional<Scanner> getScanner() {
		return scanner;
	}

	@Override
	public Printer getDefaultPrinter() {
		return printer; 
	}

	@Override
	public Optional<Printer> getPrinterForDocument(Document document) {
		// The document is ignored, so every size, color and duplex resolves to the one printer;
		// Optional.of throws NullPointerException if that component is null.
		return Optional.of(printer); 
	}

}
