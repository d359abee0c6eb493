/*
 * Adapts IPP printing to the generic provider contract. It accepts a scheme whenever IppScheme
 * recognizes it, wraps any given URI in a new IppPrinter, and turns servers found by
 * IppServerFinder into discovered devices.
 */
package com.velvenia.print.ipp;

import com.velvenia.print.DiscoveredDevice;
import com.velvenia.print.PrinterProvider;
import com.velvenia.print.ipp.mdns.IppServerFinder;
import com.velvenia.print.models.Printer;

import java.net.URI;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IppPrinterProvider implements PrinterProvider {

    @Override
    public boolean supportsScheme(@NotNull String scheme) {
        return IppScheme.isSupported(scheme);
    }

    @Override
    public @NotNull Printer provide(@NotNull URI printerUri) {
        return new IppPrinter(printerUri);
    }

    @Override
    public @NotNull List<@NotNull DiscoveredDevice> discoverDevices(@Nullable URI serverUri) {
        // The serverUri argument is ignored. Each found server becomes a device with only its URL
        // and name filled in, and the first and fourth fields left null.
        return IppServerFinder.findServers().stream()
                .map(ippServer -> new DiscoveredDevice(
                        null,
                        ippServer.url(),
                        ippServer.name(),
                        null
                ))
                .toList();
    }
}
