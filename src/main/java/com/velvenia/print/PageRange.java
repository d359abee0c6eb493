/*
 * An inclusive range of page indices, equal to another range when both bounds match.
 */
package com.velvenia.print;

import java.util.Objects;

public class PageRange {
    public final int start;
    public final int end;

    public PageRange(int start, int end) {
        // Equal bounds are allowed, so PageRange(3, 3) holds exactly one page.
        if (start > end) {
            throw new IllegalArgumentException("Invalid Interval: <end> must be >= than <start>.");
        }
        this.start = start;
        this.end = end;
    }

    /**
     * A one-page range, with start and end both set to the given index.
     */
    public PageRange(int singleton) {
        this.end = singleton;
        this.start = singleton;
    }

    public int getNumberOfPages() {
        // The count is inclusive: start 2 and end 5 give 4 pages.
        return Math.max(0, end - start + 1);
    }

    public boolean contains(int pageIndex) {
        return start <= pageIndex && pageIndex <= end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageRange pageRange = (PageRange) o;
        return start == pageRange.start && end == pageRange.end;
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }
}
