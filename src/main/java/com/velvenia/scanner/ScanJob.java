package com.velvenia.scanner;

/**
 * Represents an abstraction which may proceed input to the scanned data
 */
public interface ScanJob {

    /**
     * Jobs are identified by this id alone.
     */
    String id();
}
