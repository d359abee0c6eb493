/*
 * Guava idle service that, while running, periodically logs a JVM memory and thread-pool snapshot
 * through Log.info on a fixed-delay schedule from ScheduleUtils. Each run builds a fresh
 * MetricsCollector, which samples every value in its constructor, so one log line reflects a
 * single moment. The snapshot is nested as "memory" and "threads" objects built from kv pairs.
 * shutDown cancels the scheduled task, so it depends on startUp having run first.
 */
package com.velvenia.metrics;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.ThreadUtils;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public final class ConnectorMetrics extends AbstractIdleService {

  /**
   * Set in startUp and kept only so shutDown can cancel the schedule.
   */
  private ScheduledFuture<?> future;

  /**
   * Uses decimal megabytes, for example 268435456 bytes gives 268.
   */
  private static long bytesToMegabytes(long bytes) {
    return bytes / 1000000;
  }

  @Override
  protected void startUp() throws Exception {
    future = ScheduleUtils.scheduleWithFixedDelay(1, 15, TimeUnit.MINUTES, this::logMetrics);
  }

  @Override
  protected void shutDown() throws Exception {
    // cancel(true) also interrupts a logMetrics run that is in progress.
    future.cancel(true);
  }

  private void logMetrics() {
    MetricsCollector metrics = new MetricsCollector();
    Log.info("metrics",
        kv("memory",
            kv("used", metrics.getUsedMemory()),
            kv("allocated", metrics.getTotalMemory()),
            kv("maxAllocation", metrics.getMaxMemory())
        ),
        kv("threads",
            kv("count", metrics.getThreadCount()),
            kv("pools",
                kv("threadUtils", metrics.getThreadUtilsPoolSize()),
                kv("scheduleUtils", metrics.getScheduleUtilsPoolSize())
            )
        )
    );
  }

  private static final class MetricsCollector {

    private final long maxMemory;
    private final long totalMemory;
    private final long freeMemory;
    private final long threadCount;
    private final int threadUtilsPoolSize;
    private final int scheduleUtilsPoolSize;

    private MetricsCollector() {
      Runtime runtime = Runtime.getRuntime();
      maxMemory = runtime.maxMemory();
      totalMemory = runtime.totalMemory();
      freeMemory = runtime.freeMemory();
      threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
      threadUtilsPoolSize = ThreadUtils.getPoolSize();
      scheduleUtilsPoolSize = ScheduleUtils.getPoolSize();
    }

    private long getMaxMemory() { return maxMemory; }
    /**
     * Used memory is the allocated heap minus its free part, for example 256 MB allocated with 100
     * MB free gives 156 MB.
     */
    private long getUsedMemory() { return totalMemory - freeMemory; }
    private long getTotalMemory() { return totalMemory; }
    private long getThreadCount() { return threadCount; }
    private int getThreadUtilsPoolSize() { return threadUtilsPoolSize; }
    private int getScheduleUtilsPoolSize() { return scheduleUtilsPoolSize; }
  }
}
