package com.velvenia.print.ipp.printer_status_resolvers;

import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus.Status;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Resolves ink low messages into either AVAILABLE or ERROR states, depending on the severity.
 * A low ink state is an AVAILABLE state, but in conflict with an empty reason, the empty reason takes precedence.
 */
public final class MarkerLowResolver extends AbstractResolver {

    @Override
	protected Predicate<IppReason> getReasonPredicate() {
		return ippReason -> ippReason.reason.equals("marker-supply-low");
	}

	@Override
	protected Function<IppReason, Reason> getReasonMapper() {
		// Keeps the printer's severity, which also decides the resulting status below.
		return ippReason -> new Reason(PrinterReason.LOW_MARKER_SUPPLY, ippReason.severity);
	}

	@Override
	protected Status getResultingStatus(Severity severity) {
		// An ERROR-severity low marker makes the printer unusable; any other severity leaves it
		// AVAILABLE.
		if (severity.equals(Severity.ERROR)) {
			return Status.ERROR;
		}
		else {
			return Status.AVAILABLE;
		}
	}

}
