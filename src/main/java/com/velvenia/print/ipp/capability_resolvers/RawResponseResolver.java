/*
 * Copies every printer attribute into the builder as raw text.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

class RawResponseResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // Each attribute is recorded by name, with its string values in list form, e.g.
        // "[one-sided, two-sided-long-edge]".
        response.getAttributes(Tag.printerAttributes)
                .forEach(a -> builder.withAttribute(a.getName(), a.strings().toString()));
    }
}
