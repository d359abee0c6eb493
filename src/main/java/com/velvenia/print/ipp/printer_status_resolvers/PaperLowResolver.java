package com.velvenia.print.ipp.printer_status_resolvers;

import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus.Status;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Resolves paper low messages into either AVAILABLE or ERROR states, depending on the severity.
 * A paper low state is an AVAILABLE state, but in conflict with an empty reason, the empty reason takes precedence.
 * Note that WARNING severity means that there is no conflicting empty state. In that case, both the printer is in a working
 * state, and there is enough paper.
 */
public final class PaperLowResolver extends AbstractResolver {

	@Override
	protected Predicate<IppReason> getReasonPredicate() {
		return this::filter;
	}

    private boolean filter(IppReason ippReason) {
        final var reason = ippReason.reason;

        // media-low matches at any severity, including ERROR.
        if ("media-low".equals(reason)) {
            return true;
        }

        // Non-error media-empty is treated as low paper, the counterpart to PaperEmptyResolver's
        // ERROR-only check.
        return "media-empty".equals(reason) && ippReason.severity != Severity.ERROR;
    }

    @Override
	protected Function<IppReason, Reason> getReasonMapper() {
		// The printer's severity is kept, so a media-low at ERROR yields an ERROR status below.
		return ippReason -> new Reason(PrinterReason.LOW_PAPER, ippReason.severity);
	}

	@Override
	protected Status getResultingStatus(Severity severity) {
		if (severity == Severity.ERROR) {
			return Status.ERROR;
		}
		return Status.AVAILABLE;
	}
}
