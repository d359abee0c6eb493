package com.velvenia.print.queue;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.queue.Queue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton so every caller shares one map of per-id queues.
 */
@Singleton
public class SubmitQueues {

  /**
   * A plain HashMap, so concurrent first calls for an id can race; it is never pruned, so it grows
   * by one entry per distinct id.
   */
  private final Map<URI, Queue<SubmitDocumentsJob>> submitDocumentsJobsQueues = new HashMap<>();
  private final SubmitQueueFactory queueFactory;

  @Inject
  public SubmitQueues(SubmitQueueFactory queueFactory) {
    this.queueFactory = queueFactory;
  }

  /**
   * Returns the same queue object for repeated calls with an equal id.
   */
  public Queue<SubmitDocumentsJob> getSubmitDocumentsJobsQueue(URI queueId) {
    return submitDocumentsJobsQueues.computeIfAbsent(queueId, queueFactory::createSubmitDocumentsJobsQueue);
  }
}
