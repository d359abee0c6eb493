/*
 * Contract for a physical device reached through one printer URI. It exposes the device ids mapped
 * to it, an optional scanner, a default printer and a per-document printer choice that may be
 * empty.
 */
package com.velvenia.device.physical;

import com.velvenia.device.DeviceId;
import com.velvenia.print.Document;
import com.velvenia.print.models.Printer;
import com.velvenia.scanner.Scanner;

import java.net.URI;
import java.util.Optional;
import java.util.Set;

public interface PhysicalDevice {

	Set<DeviceId> getDeviceIds(); // identifiers that map to this physical device
	
	URI getPrinterUri();
	
	Optional<Scanner> getScanner();
	
	Printer getDefaultPrinter();
	
	Optional<Printer> getPrinterForDocument(Document document);
}
