package com.velvenia.print.ipp.printer_status_resolvers;

import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus.Status;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Resolves paper empty messages into ERROR states. Needs to be ERROR severity.
 * Note that a paper empty reason is more descriptive than simply a low paper state.
 */
public final class PaperEmptyResolver extends AbstractResolver {

	@Override
	protected Predicate<IppReason> getReasonPredicate() {
		// A media-empty reason that is not ERROR is handled by PaperLowResolver instead.
		return ippReason -> ippReason.reason.equals("media-empty") && ippReason.severity.equals(Severity.ERROR);
	}

	@Override
	protected Function<IppReason, Reason> getReasonMapper() {
		// Always reported as ERROR, matching the predicate, which only lets ERROR through.
		return ippReason -> new Reason(PrinterReason.OUT_OF_PAPER, Severity.ERROR);
	}

	@Override
	protected Status getResultingStatus(Severity severity) {
		return Status.ERROR;
	}

}
