/*
 * Matches the marker-supply-empty reason and reports it as an out-of-marker-supply reason with
 * ERROR status.
 */
package com.velvenia.print.ipp.printer_status_resolvers;

import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus.Status;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Resolves ink empty messages into ERROR states
 */
public final class MarkerEmptyResolver extends AbstractResolver {

    @Override
	protected Predicate<IppReason> getReasonPredicate() {
		// Unlike the paper resolvers, this accepts the reason at any incoming severity.
		return ippReason -> ippReason.reason.equals("marker-supply-empty");
	}

	@Override
	protected Function<IppReason, Reason> getReasonMapper() {
		// The severity is fixed to ERROR whatever the printer reported, so getResultingStatus
		// always sees ERROR.
		return ippReason -> new Reason(PrinterReason.OUT_OF_MARKER_SUPPLY, Severity.ERROR);
	}

	@Override
	protected Status getResultingStatus(Severity severity) {
		return Status.ERROR;
	}

}
