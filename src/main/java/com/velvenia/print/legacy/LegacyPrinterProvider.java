/*
 * Supplies printers for the winspool URI scheme on Windows and lists the local spooler queues as
 * discoverable devices. Printers come from an injected URI-to-Printer function, by default the
 * LegacyPrinter constructor; a LegacyClientException during creation yields a NoOperationPrinter
 * holding that failure instead of an exception. Discovery encodes each queue name into a winspool
 * URI and keeps only the queues for which a printer can be built and its capabilities read.
 */
package com.velvenia.print.legacy;

import com.velvenia.print.DiscoveredCapabilities;
import com.velvenia.print.DiscoveredDevice;
import com.velvenia.print.PrinterProvider;
import com.velvenia.print.legacy.exceptions.LegacyClientException;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.winspool.api.WinspoolAPI;

import io.reactivex.rxjava3.core.Flowable;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tinylog.Logger;

/**
 * Provides printers under the “winspool” scheme.
 */
public class LegacyPrinterProvider implements PrinterProvider {

    /**
     * Builds a Printer from a URI; the package-private constructor accepts any such function in
     * place of LegacyPrinter::new.
     */
    private final Function<URI, Printer> factory;

    LegacyPrinterProvider(Function<URI, Printer> factory) {
        this.factory = factory;
    }

    public LegacyPrinterProvider() {
        // A constructor reference can serve as a Function only if it throws no checked exception,
        // so LegacyClientException is unchecked, which is what lets provide() catch it.
        this(LegacyPrinter::new);
    }

    @Override
    public boolean supportsScheme(@NotNull String scheme) {
        // this provider only supports Windows
        if (SystemUtils.IS_OS_WINDOWS) {
            // Matches case-insensitively, so "winspool" and "WinSpool" both pass.
            return "WINSPOOL".equalsIgnoreCase(scheme);
        } else {
            return false;
        }
    }

    @Override
    public @NotNull Printer provide(@NotNull URI printerUri) {
        try {
            return factory.apply(printerUri);
        } catch (LegacyClientException e) {
            Logger.warn("Error creating printer \"{}\"; Returning NoOperationPrinter", printerUri);
            return new NoOperationPrinter(printerUri, e);
        }
    }

    @Override
    public @NotNull List<@NotNull DiscoveredDevice> discoverDevices(@Nullable URI serverUri) {
        var printerList = WinspoolAPI.getAllPrinterNames();
        // Check whether each printer name is valid and creatable
        return printerList.stream()
                .flatMap(s -> {
                    try {
                        return Stream.of(toDiscoveredDevice(s));
                    } catch (Exception e) {
                        return Stream.empty();
                    }
                }).toList();
    }

    private DiscoveredDevice toDiscoveredDevice(String printerName) throws URISyntaxException {
        var uri = new URI("winspool://%s".formatted(URLEncoder.encode(printerName, StandardCharsets.UTF_8)));
        // Building a full printer and reading its capabilities makes a queue that winspool cannot
        // open or describe fail here and be left out.
        var printer = new LegacyPrinter(uri);
        var capabilities = printer.getCapabilities();
        return new DiscoveredDevice(
                uri,
                null,
                printerName,
                DiscoveredCapabilities.fromCapabilities(capabilities)
        );
    }

    // Stand-in printer for a "winspool://" link whose connection could not be created
    private static final class NoOperationPrinter implements Printer {

        /**
         * Chained as the cause of every UnsupportedOperationException and shown by toString.
         */
        private final LegacyClientException cause;
        private final URI printerURI;

        private NoOperationPrinter(URI printerURI, LegacyClientException cause) {
            this.printerURI = printerURI;
            this.cause = cause;
        }

        @Override
        public PrintJob submitJob(PrintJobRequest jobRequest, PrinterCapabilities capabilities) {
            throw new UnsupportedOperationException(cause);
        }

        @Override
        public PrinterCapabilities getCapabilities() {
            throw new UnsupportedOperationException(cause);
        }

        @Override
        public PrinterStatus getStatus() {
            // Unlike the other operations this one does not throw; it reports ERROR.
            return new PrinterStatus(PrinterStatus.Status.ERROR);
        }

        @Override
        public PrintJobStatus getJobStatus(PrintJob printJob) {
            throw new UnsupportedOperationException(cause);
        }

        @Override
        public Flowable<PrintJobStatus> getJobStatus$(PrintJob printJob) {
            throw new UnsupportedOperationException(cause);
        }

        @Override
        public String toString() {
            return "NoOperationPrinter{" +
                    "cause=" + cause +
                    ", printerURI=" + printerURI +
                    '}';
        }
    }
}
