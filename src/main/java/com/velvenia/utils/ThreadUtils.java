package com.velvenia.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadUtils {
    /**
     * One global pool of daemon threads that grows with demand and drops idle threads.
     */
    private static final ThreadPoolExecutor EXECUTOR =
        (ThreadPoolExecutor) Executors.newCachedThreadPool(VelveniaThreadFactory.newThreadFactory("ThreadUtils"));

    private ThreadUtils() {
        throw new UnsupportedOperationException("Can't instantiate ThreadUtils");
    }

    public static CompletableFuture<Void> runAsync(Runnable runnable) {
        // An exception from the runnable completes the future exceptionally and is not logged
        // here.
        return CompletableFuture.runAsync(runnable, EXECUTOR);
    }

    /**
     * Fire and forget: an exception of the runnable is logged.
     */
    public static void run(Runnable runnable) {
        EXECUTOR.execute(ScheduleUtils.wrapRunnable(runnable));
    }

    public static <T> Future<T> submit(Callable<T> callable) {
        // An exception from the callable is kept in the Future and is seen only through get.
        return EXECUTOR.submit(callable);
    }

    public static int getPoolSize() {
        return EXECUTOR.getPoolSize();
    }

    public static void shutdownGlobalExecutor() {
        // Running tasks finish. Later submissions are rejected with RejectedExecutionException.
        EXECUTOR.shutdown();
    }
}
