/*
 * Converts the printer's supported media sizes into MediaSize values measured in hundredths of a
 * millimetre.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.Objects;
import java.util.stream.Collectors;

class MediaSizeResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        builder.withMediaSizesSupported(response
                .getValues(Tag.printerAttributes, Types.mediaSizeSupported)
                .stream()
                .filter(m -> Objects.requireNonNull(m.getXDimension()).getSimpleInt() &&
                        Objects.requireNonNull(m.getYDimension()).getSimpleInt())
                .map(m -> MediaSize.from(MediaSize.Scale.CENTI_MILLI_METRES)
                        .width(m.getXDimension().getStart())
                        .height(m.getYDimension().getStart())
                        .build())
                .collect(Collectors.toList()));
    }
}
