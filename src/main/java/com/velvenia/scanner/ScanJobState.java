package com.velvenia.scanner;

/**
 * A job is either idle, running or failed; no completed state exists.
 */
public enum ScanJobState {
    /**
     * Scanner is idle; not available to perform any operations
     */
    IDLE,

    /**
     * The scan job is in progress.
     * <p>
     * Note: A scanner never actually reports this to its client, but will return a job in this state if queried.
     * A client can assume a job in this state is in progress.
     */
    IN_PROGRESS,

    /**
     * Scanner encountered an error.
     */
    ERROR
}
