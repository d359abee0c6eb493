/*
 * Copies the spooler's pages-per-minute device capability into the builder's pages-per-minute
 * field, passing its result through without conversion.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.Capabilities;
import com.velvenia.print.winspool.api.WinspoolAPI;

public class PagesPerMinuteResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        builder.withPagesPerMinute(winspoolAPI.getDeviceCapability(Capabilities.pagesPerMinute()));
    }
}
