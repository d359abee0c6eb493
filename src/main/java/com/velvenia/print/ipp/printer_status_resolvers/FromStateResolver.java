/*
 * Gives a baseline status from the printer state code alone and ignores the reason list. Because
 * it always returns a value, it guarantees a result when combined with the reason-based resolvers.
 */
package com.velvenia.print.ipp.printer_status_resolvers;

import com.hp.jipp.model.PrinterState;
import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.ipp.PrinterStatusResolver;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.models.PrinterStatus.Status;

import java.util.List;
import java.util.Optional;

/**
 * A {@link PrinterStatusResolver} that resolves into a {@link Status} that compatible to its corresponding
 * {@link PrinterState}.
 */
public final class FromStateResolver implements PrinterStatusResolver {

	@Override
	public Optional<PrinterStatus> resolve(PrinterState state, List<IppReason> reasons) {
		return Optional.of(new PrinterStatus(statusFromState(state)));
	}

    private Status statusFromState(PrinterState state) {
        // Only idle and processing map to non-error statuses. Every other code, such as stopped,
        // becomes ERROR.
        return switch (state.getCode()) {
            case PrinterState.Code.idle -> Status.AVAILABLE;
            case PrinterState.Code.processing -> Status.OCCUPIED;
            default -> Status.ERROR;
        };
    }

}
