/*
 * A job update whose value is a PrintJobStatus for the job with the given id.
 */
package com.velvenia.print.winspool.job.update;

import com.velvenia.print.models.PrintJobStatus;

public class StatusUpdate extends AbstractJobUpdate<PrintJobStatus> {

    public StatusUpdate(int id, PrintJobStatus status) {
        super(id, status);
    }
}
