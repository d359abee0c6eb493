/*
 * Hands the printer's document-format-supported MIME types to the builder.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.ArrayList;
import java.util.List;

class MimeTypesResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // The values are copied into a new ArrayList, so the builder gets its own mutable list
        // rather than the response's.
        List<String> mimeTypes = new ArrayList<>(
                response.getValues(Tag.printerAttributes, Types.documentFormatSupported)
        );

        builder.withMimeTypes(mimeTypes);
    }
}
