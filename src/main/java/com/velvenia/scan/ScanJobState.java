package com.velvenia.scan;

/**
 * States of one scan job: running, finished or failed.
 */
public enum ScanJobState {
    IN_PROGRESS,
    DONE,
    ERROR
}
