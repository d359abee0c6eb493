/*
 * Turns a spooler job notification into a StatusUpdate that carries the job id and a coarse
 * PrintJobStatus. The first data word is decoded with JobStatus, and the resulting set is mapped
 * through ordered checks on a small query helper.
 */
package com.velvenia.print.winspool.status;

import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.winspool.UpdateBuilder;
import com.velvenia.print.winspool.job.update.StatusUpdate;
import com.sun.jna.platform.win32.Winspool;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class StatusUpdateBuilder implements UpdateBuilder<StatusUpdate> {
  @Override
  public StatusUpdate build(Winspool.PRINTER_NOTIFY_INFO_DATA update) {
    return new StatusUpdate(
        update.Id,
        new PrintJobStatus(convertStatus(update.NotifyData.adwData[0]))
    );
  }

  /**
   * Checks run in priority order. Flags with both PRINTED and DELETED map to DONE, and PRINTING
   * with DELETED maps to ERROR. Flags with none of the four checked bits, including 0, map to
   * QUEUED.
   */
  private PrintJobStatus.Status convertStatus(int statusFlags) {
    StatusQuery status = new StatusQuery(statusFlags);

    if (status.is(JobStatus.PRINTED)) {
      return PrintJobStatus.Status.DONE;
    }

    if (status.is(JobStatus.DELETED)) {
      return PrintJobStatus.Status.ERROR;
    }

    if (status.isOneOf(JobStatus.PRINTING, JobStatus.SPOOLING)) {
      return PrintJobStatus.Status.IN_PROGRESS;
    }

    return PrintJobStatus.Status.QUEUED;
  }


  private static class StatusQuery {
    private final Set<JobStatus> jobStatuses;

    public StatusQuery(int statusFlags) {
      jobStatuses = JobStatus.getStatuses(statusFlags);
    }

    public boolean is(JobStatus jobStatus) {
      return jobStatuses.contains(jobStatus);
    }

    public boolean isOneOf(Collection<JobStatus> jobStatuses) {
      return jobStatuses.stream().anyMatch(this.jobStatuses::contains);
    }

    public boolean isOneOf(JobStatus... jobStatuses) {
      return isOneOf(Arrays.asList(jobStatuses));
    }

  }
}
