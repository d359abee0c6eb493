/*
 * Records the highest IPP version the printer advertises.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.Comparator;

class IppVersionResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // Picks the maximum by natural ordering, e.g. [1.1, 2.0] gives 2.0. With no values,
        // withIppVersion is never called.
        response.getValues(Tag.printerAttributes, Types.ippVersionsSupported)
                .stream()
                .max(Comparator.naturalOrder())
                .ifPresent(builder::withIppVersion);
    }
}
