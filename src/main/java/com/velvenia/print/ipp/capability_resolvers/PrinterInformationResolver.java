/*
 * Copies descriptive printer attributes into the builder: name, location, info, make and model,
 * plus the monochrome and color page rates.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.AttributeType;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.function.Consumer;

class PrinterInformationResolver implements CapabilityResolver {

    @Override
    public void resolve(PrinterCapabilitiesBuilder capabilities, Response response) {
        // The text attributes are stored through asString(), while the two page-rate values are
        // passed on unchanged.
        setValue(response, Types.printerName, name -> capabilities.withName(name.asString()));
        setValue(response, Types.printerLocation, location -> capabilities.withLocation(location.asString()));
        setValue(response, Types.printerInfo, info -> capabilities.withInfo(info.asString()));
        setValue(response, Types.pagesPerMinute, capabilities::withPagesPerMinute);
        setValue(response, Types.pagesPerMinuteColor, capabilities::withPagesPerMinuteColor);
        setValue(response, Types.printerMakeAndModel, m -> capabilities.withMakeAndModel(m.asString()));
    }

    /**
     * Calls the setter only when the attribute is present, so a missing attribute leaves that
     * builder field as it was.
     */
    private <T> void setValue(Response response, AttributeType<T> type, Consumer<T> setter) {
        response.getValue(Tag.printerAttributes, type).ifPresent(setter);
    }
}
