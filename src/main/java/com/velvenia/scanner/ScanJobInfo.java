/*
 * Pairs a scan job state with reason strings. Instances are built only through the static
 * factories and compared by value over both fields.
 */
package com.velvenia.scanner;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class ScanJobInfo {

    /**
     * Gives the IDLE state with an empty reasons list.
     */
    public static ScanJobInfo idle() {
        return of(ScanJobState.IDLE);
    }

    public static ScanJobInfo of(final ScanJobState state, final String... reasons) {
        // Arrays.asList wraps the varargs array without copying it, so the list is fixed-size and
        // shows later writes to an array passed in explicitly.
        return new ScanJobInfo(state, Arrays.asList(reasons));
    }

    private final ScanJobState state;

    private final List<String> reasons;

    private ScanJobInfo(final ScanJobState state, final List<String> reasons) {
        this.state = state;
        this.reasons = reasons;
    }

    public ScanJobState state() {
        return state;
    }

    public List<String> reasons() {
        return reasons;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ScanJobInfo that = (ScanJobInfo) o;
        // Reasons compare in order, so of(ERROR, "a", "b") is not equal to of(ERROR, "b", "a").
        return state == that.state && reasons.equals(that.reasons);
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, reasons);
    }

    @Override
    public String toString() {
        return "ScanJobInfo{" +
                "state=" + state +
                ", reasons=" + reasons +
                '}';
    }
}
