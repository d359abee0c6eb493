/*
 * Runs every listed resolver on the same state and reasons, and folds the present results into one
 * PrinterStatus. Two statuses are merged by taking the greater Status and the union of their
 * reasons.
 */
package com.velvenia.print.ipp.printer_status_resolvers;

import com.hp.jipp.model.PrinterState;
import com.velvenia.print.ipp.IppReason;
import com.velvenia.print.ipp.PrinterStatusResolver;
import com.velvenia.print.models.PrinterStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * A {@link PrinterStatusResolver} implementation that combines the results of all other resolvers
 */
public class CompositeResolver implements PrinterStatusResolver {

    /**
     * FromStateResolver always returns a present Optional, so the reduce always has at least one
     * element and resolve never comes back empty.
     */
    private final List<PrinterStatusResolver> resolvers = List.of(
            new PaperJamResolver(),
            new PaperEmptyResolver(),
            new PaperLowResolver(),
            new MarkerEmptyResolver(),
            new MarkerLowResolver(),
            new FromStateResolver()
    );

	@Override
	public Optional<PrinterStatus> resolve(PrinterState state, List<IppReason> reasons) {
		 return resolvers.stream()
                .map(resolver -> resolver.resolve(state, reasons))
                .flatMap(Optional::stream)
                .reduce(this::mergeStatuses);
	}
	
	private PrinterStatus mergeStatuses(PrinterStatus ps1, PrinterStatus ps2) {
        // Uses the natural ordering of Status, so whichever status ranks higher wins the merge.
        final var combinedStatus = Collections.max(List.of(ps1.status(), ps2.status()));
        // A HashSet drops duplicate reasons and keeps no order, so the merged reasons are
        // unordered.
        final var combinedReasons = new HashSet<>(ps1.reasons());
        combinedReasons.addAll(ps2.reasons());

        return new PrinterStatus(combinedStatus, combinedReasons);
    }

}
