package com.velvenia.print;

import com.velvenia.event.ServerTime;
import com.velvenia.logging.Log;

import java.time.Duration;

/**
 * Fixed time limits for jobs, locks and lifetimes.
 */
public class Expiration {
    // Upper time limit to the print operation
    public static final Duration PRINT_JOB = Duration.ofHours(1);
    // Upper time limit to the scan operation
    public static final Duration SCAN_JOB = Duration.ofMinutes(5);
    // Time limit for received device-lock event.
    public static final Duration DEVICE_LOCK = Duration.ofMinutes(2);
    // Time limit for received restart-lock event.
    public static final Duration RESTART_LOCK = Duration.ofMinutes(2);
    // Upper time limit for document lifetime.
    public static final Duration DOCUMENT = Duration.ofDays(1);
    // Upper time limit for scan lifetime.
    public static final Duration SCAN = Duration.ofDays(1);
    // Time limit for received abort-document event.
    public static final Duration ABORT_DOCUMENT = Duration.ofDays(1);

    public static boolean isExpired(Document document) {
        // A document expires one day after createdAt, compared against server time.
        var expiration = document.createdAt().plus(DOCUMENT);
        var isExpired = ServerTime.isAfter(expiration);
        if (isExpired) {
            Log.debug("Document %s is expired", document.documentId());
        }
        return isExpired;
    }
}
