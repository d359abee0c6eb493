/*
 * Guice singleton that describes the job queue named "scan-next-pages-tasks" and declares
 * ScanNextPagesJob as the type of its messages.
 */
package com.velvenia.scan.queue;

import com.google.inject.Singleton;
import com.velvenia.queue.Queue;
import com.velvenia.scan.model.ScanNextPagesJob;

@Singleton
public class ScanNextPagesJobQueue implements Queue<ScanNextPagesJob> {

    private final String queueName = "scan-next-pages-tasks";

    @Override
    public String getName() {
        return queueName;
    }

    @Override
    public Class<ScanNextPagesJob> getType() {
        return ScanNextPagesJob.class;
    }
}
