package com.velvenia.scan;

/**
 * Outcome of one scanned page: finished or failed.
 */
public enum ScanPageState {
    DONE,
    ERROR
}
