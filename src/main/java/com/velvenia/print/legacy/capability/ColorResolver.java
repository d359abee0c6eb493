/*
 * Sets the builder's color-support field from the spooler's color device capability, passing the
 * query result through unchanged.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.Capabilities;
import com.velvenia.print.winspool.api.WinspoolAPI;

class ColorResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        builder.withColorSupported(winspoolAPI.getDeviceCapability(Capabilities.color()));
    }
}
