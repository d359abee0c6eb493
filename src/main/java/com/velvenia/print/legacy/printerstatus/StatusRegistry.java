/*
 * Keeps an in-memory record of print-job statuses, fed by two WinspoolAPI update streams. Name
 * updates map a job name to a numeric id, and status updates map that id to its latest status. A
 * lookup goes from the PrintJob's jobId string through the name map to the id, then to the status.
 * Both streams must have delivered for that job before anything other than QUEUED is reported.
 */
package com.velvenia.print.legacy.printerstatus;

import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.winspool.api.JobUpdate;
import com.velvenia.print.winspool.api.WinspoolAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class StatusRegistry {

    private static final PrintJobStatus DEFAULT_STATUS = new PrintJobStatus(PrintJobStatus.Status.QUEUED);
    private final Map<Integer, PrintJobStatus> statuses = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public StatusRegistry(WinspoolAPI winspoolAPI) {
        // Subscriptions are made in the constructor, so updates can arrive as soon as the registry
        // exists.
        winspoolAPI.subscribeToStatusChanges().subscribe(this::setStatus);
        winspoolAPI.subscribeToNameChanges().subscribe(this::setId);
    }

    private void setId(JobUpdate<String> nameUpdate) {
        // Keyed by job name, so a later update with the same name overwrites the earlier id.
        ids.put(nameUpdate.getValue(), nameUpdate.getId());
    }

    private void setStatus(JobUpdate<PrintJobStatus> statusUpdate) {
        statuses.put(statusUpdate.getId(), statusUpdate.getValue());
    }

    public PrintJobStatus getStatus(PrintJob printJob) {
        // Falls back to DEFAULT_STATUS when the name is unknown or the id has no status yet,
        // because Optional.map yields empty when statuses.get returns null.
        return Optional.ofNullable(ids.get(printJob.jobId()))
                .map(statuses::get)
                .orElse(DEFAULT_STATUS);
    }
}
