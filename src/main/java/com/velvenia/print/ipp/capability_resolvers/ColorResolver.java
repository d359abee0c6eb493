/*
 * Derives color support from print-color-mode-supported.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.List;

class ColorResolver implements CapabilityResolver {
    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        List<String> colors = response
                .getValues(Tag.printerAttributes, Types.printColorModeSupported);

        // Color counts as supported only when the exact keyword "color" is listed; e.g.
        // [monochrome, auto] gives false.
        builder.withColorSupported(colors.contains("color"));
    }
}
