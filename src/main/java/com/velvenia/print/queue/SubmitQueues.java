package com.velvenia.print.queue;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.queue.Queue;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton so every caller shares one map of per-id queues.
 */
@Singleton
public class SubmitQueues {

  /**
   * Concurrent, as the prepare task asks for queues on several threads; it is never pruned, so it
   * grows by one entry per distinct id.
   */
  private final Map<URI, Queue<SubmitDocumentsJob>> submitDocumentsJobsQueues = new ConcurrentHashMap<>();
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
