/*
 * Builds a Get-Printer-Attributes request limited to the printer state, state reasons and state
 * message, and turns the reply into a PrinterStatus. The printer state and each reason, paired
 * with that state, go through a shared composite resolver. When the state is missing or the
 * resolver gives nothing, the result is an ERROR status.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.PrinterState;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.ipp.PrinterStatusResolver;
import com.velvenia.print.ipp.printer_status_resolvers.CompositeResolver;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterStatus;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PrinterStatusRequest extends OperationRequest<PrinterStatus> {
    /**
     * Static, so one resolver instance serves every request and converter.
     */
    private final static PrinterStatusResolver resolver = new CompositeResolver();

    public PrinterStatusRequest() {
        addAttribute(Tag.operationAttributes, Types.requestedAttributes.of(
                Types.printerState.getName(),
                Types.printerStateReasons.getName(),
                Types.printerStateMessage.getName()
        ));
    }

    @Override
    public Operation getOperation() {
        return Operation.getPrinterAttributes;
    }

    @Override
    public Function<Response, PrinterStatus> getResponseConverter() {
        return new Converter();
    }

    private static class Converter implements Function<Response, PrinterStatus> {
        @Override
        public PrinterStatus apply(final Response response) {
            final PrinterStatus status = response.getValue(Tag.printerAttributes, Types.printerState)
                    .flatMap(state -> resolver.resolve(state, getReasons(response, state)))
                    .orElseGet(() -> new PrinterStatus(PrinterStatus.Status.ERROR));
            // Returns a new PrinterStatus built from the resolved status and reasons instead of
            // the resolver's own object.
            return new PrinterStatus(status.status(), status.reasons());
        }

        /**
         * Each reason string is wrapped together with the current printer state, so every
         * IppReason in the list carries the same state.
         */
        private static List<IppReason> getReasons(final Response response, final PrinterState state) {
            return response.getValues(Tag.printerAttributes, Types.printerStateReasons).stream()
                    .map(reason -> IppReason.createInstance(reason, state))
                    .collect(Collectors.toList());
        }
    }
}
