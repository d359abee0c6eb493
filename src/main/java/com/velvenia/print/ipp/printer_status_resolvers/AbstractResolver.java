/*
 * Template for resolvers that look for one kind of IPP printer reason. Subclasses supply a filter,
 * a mapper to a model Reason, and a rule from severity to Status. resolve is final, so every
 * subclass follows the same path, and the printer state argument is never consulted.
 */
package com.velvenia.print.ipp.printer_status_resolvers;

import com.hp.jipp.model.PrinterState;
import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.ipp.PrinterStatusResolver;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.models.PrinterStatus.Status;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

abstract class AbstractResolver implements PrinterStatusResolver {

	@Override
	public final Optional<PrinterStatus> resolve(PrinterState state, List<IppReason> reasons) {
		// Only the first reason that passes the predicate is used, so duplicate matches give one
		// status with a single reason, and an empty list gives an empty Optional.
		return reasons.stream()
				.filter(getReasonPredicate())
                .map(getReasonMapper())
				.map(reason -> new PrinterStatus(getResultingStatus(reason.severity()), List.of(reason)))
				.findFirst();
	}

	protected abstract Predicate<IppReason> getReasonPredicate();
	
	protected abstract Function<IppReason, Reason> getReasonMapper();
	
	/**
	 * Receives the severity of the mapped Reason, not of the incoming IppReason; the two differ
	 * where a mapper fixes the severity.
	 */
	protected abstract Status getResultingStatus(Severity severity);
	
}
