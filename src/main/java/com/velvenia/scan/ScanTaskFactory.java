package com.velvenia.scan;

import com.velvenia.scan.task.ScanNextPagesTask;

/**
 * Supplies new ScanNextPagesTask instances on demand.
 */
public interface ScanTaskFactory {
    ScanNextPagesTask createScanNextPagesTask();
}
