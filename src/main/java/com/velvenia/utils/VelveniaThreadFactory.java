/*
 * Creates named daemon threads, all in one shared thread group and prefixed with the group's name.
 * As daemon threads, they never keep the JVM running on their own.
 */
package com.velvenia.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class VelveniaThreadFactory {
    private static final String GROUP_NAME = "Corvex";

    private static final ThreadGroup THREAD_GROUP = new ThreadGroup(GROUP_NAME);

    private VelveniaThreadFactory() {
        throw new UnsupportedOperationException("Can't instantiate VelveniaThreadFactory");
    }

    public static ThreadFactory newThreadFactory(String name) {
        return new ThreadFactoryImpl(name);
    }

    public static Thread newThreadWithName(@NotNull Runnable r, String name) {
        var t = new Thread(THREAD_GROUP, r);
        t.setName(GROUP_NAME + " " + name);
        t.setDaemon(true);
        return t;
    }

    private static final class ThreadFactoryImpl implements ThreadFactory {

        /**
         * Held per factory instance, so each factory numbers its threads from 1.
         */
        private final AtomicInteger THREAD_COUNTER = new AtomicInteger();

        private final String name;

        private ThreadFactoryImpl(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(@NotNull Runnable r) {
            // Pads to at least three digits: the first thread of factory "ScheduleUtils" is named
            // GROUP_NAME + " ScheduleUtils-001", and past 999 the number just grows wider.
            String threadName = String.format("%s-%03d", name, THREAD_COUNTER.incrementAndGet());
            return newThreadWithName(r, threadName);
        }
    }
}
