/*
 * Fills the builder's supported media sizes from the spooler's media-size device capability query,
 * passing its result through unchanged.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.Capabilities;
import com.velvenia.print.winspool.api.WinspoolAPI;

class MediaSizeResolver implements CapabilityResolver {
    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        builder.withMediaSizesSupported(winspoolAPI.getDeviceCapability(Capabilities.mediaSizes()));
    }
}
