/*
 * Matches a media-jam reason only when it is reported at ERROR severity, and turns it into a
 * paper-jam reason with ERROR status.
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
 * Resolves paper jam messages into ERROR states. Needs to be ERROR severity.
 */
public final class PaperJamResolver extends AbstractResolver {

	 @Override
	protected Predicate<IppReason> getReasonPredicate() {
		// A media-jam at any lower severity is not matched here, so it adds nothing to the
		// combined status.
		return ippReason -> ippReason.severity.equals(Severity.ERROR) &&
                ippReason.reason.equals("media-jam");
	}

	@Override
	protected Function<IppReason, Reason> getReasonMapper() {
		// The mapped severity is always ERROR, copied from the filter condition rather than from
		// the incoming reason.
		return ippReason -> new Reason(PrinterReason.PAPER_JAM, Severity.ERROR);
	}

	@Override
	protected Status getResultingStatus(Severity severity) {
		return Status.ERROR;
	}

}
