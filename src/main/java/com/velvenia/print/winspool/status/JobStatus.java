/*
 * Decodes an integer job status bit field into the set of constants whose bits are set; each
 * constant's mask is the single bit at its position.
 */
package com.velvenia.print.winspool.status;

import java.util.EnumSet;
import java.util.Set;

public enum JobStatus {
  PAUSED(0),
  ERROR(1),
  DELETING(2),
  SPOOLING(3),
  PRINTING(4),
  OFFLINE(5),
  PAPEROUT(6),
  PRINTED(7),
  DELETED(8),
  BLOCKED_DEVQ(9),
  USER_INTERVENTION(10),
  RESTART(11),
  COMPLETE(12),
  RETAINED(13),
  RENDERING_LOCALLY(14),
  ;

  private final int mask;

  JobStatus(int position) {
    this.mask = 1 << position;
  }

  public static Set<JobStatus> getStatuses(int statusFlags) {
    Set<JobStatus> statuses = EnumSet.allOf(JobStatus.class);
    // Flags 0 give an empty set; 384 (bits 7 and 8) gives PRINTED and DELETED.
    statuses.removeIf(status -> !status.isSet(statusFlags));
    return statuses;
  }

  private boolean isSet(int statusFlags) {
    return ((statusFlags & mask) != 0);
  }

}
