/*
 * Describes one queue per id for SubmitDocumentsJob messages. The name is a fixed prefix followed
 * by the URI's string form. Equality, hashing and toString all go by that name alone.
 */
package com.velvenia.print.queue;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.queue.Queue;

import java.net.URI;
import java.util.Objects;

public class SubmitDocumentsJobsQueue implements Queue<SubmitDocumentsJob> {
  private final String queueName;

  /**
   * The URI is the assisted argument, so it comes from the factory call rather than from the
   * injector.
   */
  @Inject
  public SubmitDocumentsJobsQueue(@Assisted URI queueId) {
    this.queueName = "submit-documents-tasks-" + queueId;
  }

  @Override
  public String getName() {
    return queueName;
  }

  @Override
  public Class<SubmitDocumentsJob> getType() {
    return SubmitDocumentsJob.class;
  }

  /**
   * Two instances made for the same id compare equal, so they can share one map key or set slot.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    final SubmitDocumentsJobsQueue otherId = (SubmitDocumentsJobsQueue) other;

    return queueName.equals(otherId.queueName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(queueName);
  }

  @Override
  public String toString() {
    return queueName;
  }
}
