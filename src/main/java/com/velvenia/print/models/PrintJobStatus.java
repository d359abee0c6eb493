/*
 * Holds a job state plus IPP reason strings. DONE and ERROR are terminal, and the one-argument
 * constructor supplies an empty reason list.
 */
package com.velvenia.print.models;

import java.util.List;
import java.util.Set;

public record PrintJobStatus(Status status, List<String> ippReasons) {
    public PrintJobStatus(Status status) {
        this(status, List.of());
    }

    public enum Status {
        QUEUED, IN_PROGRESS, DONE, ERROR;

        public boolean isTerminal() {
            return Set.of(DONE, ERROR).contains(this);
        }
    }
}
