/*
 * Immutable set of the WinspoolStatus constants decoded from one status bitmask, kept in
 * bit-position order by EnumSet.
 */
package com.velvenia.print.winspool.printer;

import java.util.EnumSet;
import java.util.Set;

final class WinspoolStatuses {

    private final Set<WinspoolStatus> winspoolStatuses;

    private WinspoolStatuses(Set<WinspoolStatus> winspoolStatuses) {
        this.winspoolStatuses = winspoolStatuses;
    }

    public static WinspoolStatuses fromBitMask(int mask) {
        Set<WinspoolStatus> winspoolStatuses = EnumSet.allOf(WinspoolStatus.class);
        // Starts from all constants and keeps those whose bit is set. For example, mask 18
        // (0b10010) leaves ERROR and PAPER_OUT, and mask 0 leaves an empty set.
        winspoolStatuses.removeIf(winspoolStatus -> !winspoolStatus.isSetIn(mask));

        return new WinspoolStatuses(winspoolStatuses);
    }

    public Set<WinspoolStatus> getStatuses() {
        // Returns a copy so callers can't change the held set; copyOf on an EnumSet also works
        // when the set is empty.
        return EnumSet.copyOf(winspoolStatuses);
    }

    @Override
    public String toString() {
        return "WinspoolStatuses{" + winspoolStatuses + '}';
    }
}
