package com.velvenia.print.models;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A printer status. Can be a status code with optional list of printer reasons.
 */
public record PrinterStatus (Status status, Collection<Reason> reasons) {

    /**
     * Status without reasons gets an empty immutable list.
     */
    public PrinterStatus(Status status) {
        this(status, List.of());
    }

    public enum Status {
        ERROR, OCCUPIED, AVAILABLE, UNKNOWN, OFFLINE;

        /**
         * Set.of rejects duplicate or null arguments, so repeating a status here throws.
         */
        public boolean isOneOf(Status... statuses) {
            return Set.of(statuses).contains(this);
        }
    }
}
