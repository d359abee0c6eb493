/*
 * Reduces the scanJobs list of an event to a ScanState that holds a page count and the state of
 * the last job. The page count is the highest page key across all jobs, with each key parsed as an
 * integer. An empty list gives the shared value with zero pages and no state.
 */
package com.velvenia.scan;

import com.google.common.reflect.TypeToken;
import com.velvenia.event.Event;
import com.velvenia.scan.repositories.ScanState;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Value;

public final class ScanStateFactory {
    private static final ScanState EMPTY_SCAN_STATE = new ScanState(0, Optional.empty());

    public static ScanState fromEvent(Event event) {
        final List<ScanJob> scanJobs = event.get("scanJobs", new TypeToken<List<ScanJob>>() {}.getType());

        // Jobs with pages {"1","2"} and {"3"} give 3, while the state still comes from the last
        // job alone.
        final int pages = scanJobs.stream().mapToInt(ScanJob::getMaxPage).max().orElse(0);
        return getLast(scanJobs)
                .map(scanJob -> new ScanState(pages, Optional.of(scanJob.getState())))
                .orElse(EMPTY_SCAN_STATE);
    }

    private static Optional<ScanJob> getLast(List<ScanJob> scanJobs){
        if(scanJobs.isEmpty()) return Optional.empty();
        return Optional.of(scanJobs.get(scanJobs.size() - 1));
    }

    @Value
    private static class ScanJob {
        ScanJobState state;
        Map<String, ScanPageState> pageStates;

        public int getMaxPage() {
            return pageStates.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0);
        }
    }
}
