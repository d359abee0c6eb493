/*
 * Holds page ranges as a union; a page is included if any range contains it.
 */
package com.velvenia.print;

import java.util.ArrayList;
import java.util.List;

public class Pages {
    private final List<PageRange> pages;

    public Pages(List<PageRange> pageRanges) {
        this.pages = pageRanges;
    }

    public List<PageRange> asRanges() {
        // Callers get a new list on each call.
        return new ArrayList<>(pages);
    }

    public boolean contains(int pageIndex) {
        return pages.stream().anyMatch(page -> page.contains(pageIndex));
    }
}
