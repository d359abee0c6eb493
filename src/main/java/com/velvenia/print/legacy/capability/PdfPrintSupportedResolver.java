package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.WinspoolAPI;

public class PdfPrintSupportedResolver implements CapabilityResolver {

    //TODO: How can we check if the printer actually supports pdf?
    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        // Always reports PDF support as true, whatever the device is.
        builder.withPdfPrintSupported(true);
    }
}
