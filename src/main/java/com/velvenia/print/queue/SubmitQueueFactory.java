/*
 * Factory for per-id submit queues; the URI fills the @Assisted constructor argument of
 * SubmitDocumentsJobsQueue.
 */
package com.velvenia.print.queue;

import java.net.URI;

public interface SubmitQueueFactory {

  SubmitDocumentsJobsQueue createSubmitDocumentsJobsQueue(URI queueId);
}
