/*
 * Gathers a printer's capabilities by running a fixed composite of resolvers against one spooler
 * handle and returning the filled builder.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.WinspoolAPI;

/**
 * Returns the capabilities of the printer.
 */
public class CapabilityService {

    private final WinspoolAPI winspoolAPI;

    /**
     * Resolvers run in this listed order against the same builder and handle.
     */
    private final CapabilityResolver resolver = CompositeResolver.composedOf(
            new PrinterInformationResolver(),
            new ColorResolver(),
            new MediaSizeResolver(),
            new DuplexResolver(),
            new PagesPerMinuteResolver(),
            new PdfPrintSupportedResolver()
    );

    public CapabilityService(WinspoolAPI api) {
        this.winspoolAPI = api;
    }

    public PrinterCapabilitiesBuilder getPrinterCapabilities() {
        var capabilities = new PrinterCapabilitiesBuilder();
        resolver.resolve(capabilities, winspoolAPI);
        // Returned unbuilt; LegacyPrinter calls build() on it.
        return capabilities;
    }
}
