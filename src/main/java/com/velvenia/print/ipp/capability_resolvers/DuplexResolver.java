/*
 * Derives duplex support from the sides-supported keywords.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

class DuplexResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // Duplex is reported when any keyword contains "two-sided-long-edge"; a printer listing
        // only two-sided-short-edge therefore counts as not duplex.
        builder.withDuplexSupported(
                response.getValues(Tag.printerAttributes, Types.sidesSupported)
                        .stream()
                        .anyMatch(o -> o.contains("two-sided-long-edge"))
        );
    }
}
