/*
 * Copies one printer information record from the spooler into the builder's name, location, info
 * and make-and-model fields.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.PrinterInfo;
import com.velvenia.print.winspool.api.WinspoolAPI;

class PrinterInformationResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        PrinterInfo printerInfo = winspoolAPI.getPrinterInfo();

        builder.withName(printerInfo.getPrinterName());
        builder.withLocation(printerInfo.getLocation());
        builder.withInfo(printerInfo.getComment());
        // The driver name is what fills make-and-model.
        builder.withMakeAndModel(printerInfo.getDriverName());
    }
}
