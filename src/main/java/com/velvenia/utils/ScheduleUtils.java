package com.velvenia.utils;

import com.velvenia.logging.Log;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleUtils {
    /**
     * All callers share one pool of 20 daemon threads; long tasks delay the others.
     */
    private static final int THREAD_POOL_SIZE = 20;

    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE =
        Executors.newScheduledThreadPool(THREAD_POOL_SIZE, VelveniaThreadFactory.newThreadFactory("ScheduleUtils"));

    public static ScheduledFuture<?> runAfterDelay(Duration delay, Runnable runnable) {
        // Sub-millisecond parts of the Duration are truncated.
        return runAfterDelay(delay.toMillis(), TimeUnit.MILLISECONDS, runnable);
    }

    /**
     * Executes the given runnable once after the given delay.
     * If the runnable throws then the exception is caught and logged.
     *
     * @param delay    the delay after which the runnable will be executed
     * @param delayUnit the time units of the delay
     * @param runnable  the runnable to execute after the delay
     * @return a ScheduledFuture representation of the scheduled task
     */
    public static ScheduledFuture<?> runAfterDelay(long delay, TimeUnit delayUnit, Runnable runnable) {
        return SCHEDULED_EXECUTOR_SERVICE.schedule(wrapRunnable(runnable), delay, delayUnit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Duration initialDelay, Duration delay, Runnable runnable) {
        return scheduleWithFixedDelay(initialDelay.toMillis(),
                                      delay.toMillis(),
                                      TimeUnit.MILLISECONDS,
                                      runnable);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(long initialDelay,
                                                            long delay,
                                                            TimeUnit timeUnit,
                                                            Runnable runnable) {
        // The next run starts the delay after the previous run ends.
        return SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(wrapRunnable(runnable), initialDelay, delay, timeUnit);
    }

    public static int getPoolSize() {
        return THREAD_POOL_SIZE;
    }

    static Runnable wrapRunnable(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.error(e, "error_in_scheduled_function");
            }
        };
    }
}
