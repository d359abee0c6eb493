/*
 * Builds printer capabilities by running a fixed sequence of resolvers over one response, each
 * writing its part into a single shared builder.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.Arrays;

public class CompositeResolver implements CapabilityResolver {

    /**
     * Returns the builder itself, not built capabilities; calling build is left to the caller.
     */
    public static PrinterCapabilitiesBuilder buildCapabilities(Response response) {
        PrinterCapabilitiesBuilder capabilities = new PrinterCapabilitiesBuilder();
        new CompositeResolver().resolve(capabilities, response);
        return capabilities;
    }

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // The resolvers run in list order on the same builder, so an exception thrown by one stops
        // all the later ones.
        Arrays.<CapabilityResolver>asList(
                new PrinterInformationResolver(),
                new ColorResolver(),
                new MediaSizeResolver(),
                new DuplexResolver(),
                new IppVersionResolver(),
                new RawResponseResolver(),
                new PdfPrintSupportedResolver(),
                new ScalingModeResolver(),
                new MimeTypesResolver()
        ).forEach(r -> r.resolve(builder, response));
    }
}
