/*
 * Asks a printer for its attributes with a Get-Printer-Attributes operation that carries only the
 * base operation attributes, and hands the reply to the capability resolver to build a
 * capabilities builder.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.model.Operation;
import com.velvenia.print.ipp.capability_resolvers.CompositeResolver;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import java.util.function.Function;

public class GetCapabilitiesRequest extends OperationRequest<PrinterCapabilitiesBuilder> {
    @Override
    public Operation getOperation() {
        return Operation.getPrinterAttributes;
    }

    @Override
    public Function<Response, PrinterCapabilitiesBuilder> getResponseConverter() {
        return CompositeResolver::buildCapabilities;
    }
}
