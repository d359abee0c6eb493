/*
 * Builds an EnvisionWare printer for each entry of a printer-family map and files it under the
 * same device id, paper format, color and duplex key. Every printer shares one base printer URI.
 * The constructor takes any of these printers as the default and fails if the map is empty. To
 * route a document, its media size is converted to a paper format, and the printer is looked up
 * under the document's device id, color and duplex. The device never has a scanner, and the built
 * map is exposed for price synchronisation.
 */
package com.velvenia.device.physical;

import com.velvenia.device.DeviceId;
import com.velvenia.envisionware.PrinterFamilyMap;
import com.velvenia.print.Document;
import com.velvenia.print.PrinterFactory;
import com.velvenia.print.envisionwarejqe.Converter;
import com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinter;
import com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinterProvider;
import com.velvenia.print.models.Printer;
import com.velvenia.scanner.Scanner;

import java.net.URI;
import java.util.Optional;
import java.util.Set;

public final class EnvisionwarePhysicalDevice implements PhysicalDevice {
	
	private final Set<DeviceId> deviceIds;
	private final URI printerUri;
	private final Printer defaultPrinter;
	private final PrinterFamilyMap<EnvisionwareJqePrinter> printerMap;
	
	public EnvisionwarePhysicalDevice(
			PrinterFactory printerFactory,
			Set<DeviceId> deviceIds,
			URI printerUri,
			PrinterFamilyMap<String> printerFamilyMap) {
		this.deviceIds = deviceIds;
		this.printerUri = printerUri;
		
		this.printerMap = createPrinterMap(printerFactory, printerUri, printerFamilyMap);
		// getAny is empty when the family map has no entries, so construction fails with a
		// RuntimeException that names the device ids.
		this.defaultPrinter = printerMap.getAny()
				.orElseThrow(() -> new RuntimeException("No envisionware printer family exists for devices with ids: " + deviceIds));
	}

	private static PrinterFamilyMap<EnvisionwareJqePrinter> createPrinterMap(
			PrinterFactory printerFactory,
			URI printerUri,
			PrinterFamilyMap<String> printerFamilyMap) {

		final PrinterFamilyMap<EnvisionwareJqePrinter> printerMap = new PrinterFamilyMap<>();
		// The factory is called once per map entry, so a family name stored under several keys is
		// passed to create once for each of those keys.
		printerFamilyMap.forEach((deviceId, paperFormat, color, duplex, printerFamilyName) -> {
			final EnvisionwareJqePrinter printer = createPrinter(printerFactory, printerUri, printerFamilyName);
			printerMap.put(deviceId, paperFormat, color, duplex, printer);
		});
		
		return printerMap;
	}

	private static EnvisionwareJqePrinter createPrinter(
			PrinterFactory printerFactory,
			URI printerUri,
			String printerFamilyName) {
		
		// The cast requires the factory to return an EnvisionwareJqePrinter for the family URI;
		// any other printer type raises ClassCastException during construction.
		return (EnvisionwareJqePrinter) printerFactory.create(EnvisionwareJqePrinterProvider.uriForPrinterFamily(printerUri, printerFamilyName));
	}

	public PrinterFamilyMap<EnvisionwareJqePrinter> getPrinterFamilyMap() {
		return printerMap;
	}
	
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
		return Optional.empty();
	}
	
	@Override
	public Printer getDefaultPrinter() {
		return defaultPrinter;
	}
	
	@Override
	public Optional<Printer> getPrinterForDocument(Document document) {
		// The result is empty when the media size has no matching paper format, or when no printer
		// is stored for that device id, format, color and duplex combination.
		return Converter.convertToPaperFormat(document.mediaSize())
				.flatMap(paperFormat -> printerMap.get(
						document.deviceId(),
						paperFormat,
						document.color(),
						document.duplex()));
	}

	@Override
	public String toString() {
		return "EnvisionwarePhysicalDevice{" +
			   "deviceIds=" + deviceIds +
			   ", printerUri=" + printerUri +
			   ", printerMap=" + printerMap +
			   '}';
	}
}
