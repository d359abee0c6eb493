/*
 * Provides a clock that is the local clock shifted by the rounded mean of the last three offsets
 * passed to updateOffset. Event.Builder.setTimeToLive uses now() to compute expirationTime. The
 * comparison helpers all go through now(), so they share the same shift.
 */
package com.velvenia.event;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalUnit;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.descriptive.SynchronizedDescriptiveStatistics;

public final class ServerTime {
    /**
     * Window of 3. For example, offsets 100, 200 and 400 give a mean of 233.33, rounded to 233,
     * and adding a fourth value drops the oldest.
     */
    private static final Offsets offsets = new Offsets(3);

    private ServerTime() {
    }

    public static Instant now() {
        return Instant.now().plusMillis(getOffset());
    }

    public static boolean isBefore(Instant instant) {
        return now().isBefore(instant);
    }

    public static boolean isAfter(Instant instant) {
        return now().isAfter(instant);
    }

    public static Duration until(Instant expirationTime) {
        return Duration.between(now(), expirationTime);
    }

    public static long until(Instant expirationTime, TemporalUnit unit) {
        return now().until(expirationTime, unit);
    }

    public static void updateOffset(long offset) {
        offsets.addOffset(offset);
    }

    private static long getOffset() {
        return offsets.getRollingAverage();
    }

    static final class Offsets {

        private final DescriptiveStatistics offsets;

        Offsets(int window) {
            // The synchronized variant lets updateOffset and now() run from different threads
            // against the same window.
            offsets = new SynchronizedDescriptiveStatistics(window);
        }

        public void addOffset(long offset) {
            offsets.addValue(offset);
        }

        /**
         * With no offsets recorded, getMean returns NaN, and Math.round(NaN) is 0, so now() then
         * equals the local clock.
         */
        public long getRollingAverage() {
            return Math.round(offsets.getMean());
        }
    }
}
