/*
 * Finds JQE printer families either on one given server or, when no server URI is supplied, on
 * every server found by a timed LAN scan. Each family becomes a DiscoveredDevice whose URI, built
 * by the provider's helpers, can later be passed to EnvisionwareJqePrinter, and whose capabilities
 * list the family's color, duplex mode and matching paper format, if any.
 */
package com.velvenia.print.envisionwarejqe;

import com.velvenia.envisionwarejqe.EnvisionwareJqe;
import com.velvenia.envisionwarejqe.EnvisionwareJqeDiscoverer;
import com.velvenia.envisionwarejqe.PrinterFamilyFormatInfo;
import com.velvenia.print.DiscoveredCapabilities;
import com.velvenia.print.DiscoveredDevice;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.tinylog.Logger;

import static com.velvenia.print.envisionwarejqe.Converter.convertToColor;
import static com.velvenia.print.envisionwarejqe.Converter.convertToDuplex;
import static com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinterProvider.uriForPrinterFamily;
import static com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinterProvider.uriForServer;

public final class EnvisionwareJqePrinterDiscoverer {

    /**
     * How long the LAN scan runs before hosts are collected; discoverDevices blocks for this whole
     * period when given a null server.
     */
    private static final long JQE_DISCOVER_TIMEOUT_MS = 10_000;

    public static List<DiscoveredDevice> discoverDevices(@Nullable URI serverUri) {
        // If no schemeSpecificUri: auto discover servers on LAN, else use given server.
        var devices = Optional.ofNullable(serverUri)
                .map(EnvisionwareJqePrinterDiscoverer::discoverDevicesOnServer)
                .orElseGet(EnvisionwareJqePrinterDiscoverer::discoverDevicesOnNetwork);
        return devices.toList();
    }

    private static Stream<DiscoveredDevice> discoverDevicesOnNetwork() {
        var discoverer = new EnvisionwareJqeDiscoverer();
        discoverer.start();
        try {
            Thread.sleep(JQE_DISCOVER_TIMEOUT_MS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // Stopping in finally halts the scan even if the sleep is interrupted; foundHosts is
            // read only after stop.
            discoverer.stop();
        }
        return discoverer.foundHosts()
                .stream()
                .flatMap(host -> {
                    try {
                        var uri = uriForServer(host);
                        // toList forces every format query for this host inside the try, so one
                        // failing server is logged and skipped instead of breaking the lazy stream
                        // later.
                        return discoverDevicesOnServer(uri).toList().stream();
                    }
                    catch (Exception ex) {
                        Logger.error(ex, "Discovering JQE devices failed: %s".formatted(host));
                        return Stream.of();
                    }
                });
    }

    private static Stream<DiscoveredDevice> discoverDevicesOnServer(URI serverUri) {
        // The decoded scheme-specific part is the host, e.g. envisionware-jqe:jqe.local gives
        // jqe.local.
        var serverHost = serverUri.getSchemeSpecificPart();
        var jqe = new EnvisionwareJqe(serverHost);
        return jqe.getPrinterFamilyNames()
                .stream()
                .map(printerFamily -> toDiscoveredDevice(jqe, serverUri, printerFamily));
    }

    private static DiscoveredDevice toDiscoveredDevice(EnvisionwareJqe jqe, URI serverUri, String printerFamily) {
        PrinterFamilyFormatInfo formatInfo = jqe.getPrinterFamilyFormatInfo(printerFamily);
        var uri = uriForPrinterFamily(serverUri, printerFamily);
        // The optional format becomes an empty or one-element list; a size that differs from every
        // known format by more than Converter's tolerance yields no paper format.
        var paperFormat = Converter.convertToPaperFormat(formatInfo.getWidth(), formatInfo.getHeight());
        var capabilities = new DiscoveredCapabilities(
                paperFormat.stream().toList(),
                List.of(convertToColor(formatInfo.getColor())),
                List.of(convertToDuplex(formatInfo.getDuplex())));
        return new DiscoveredDevice(uri, serverUri, printerFamily, capabilities);
    }
}
