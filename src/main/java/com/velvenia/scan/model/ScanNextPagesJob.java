/*
 * Immutable job message that names a scan and a lock by UUID. Only scanId has a getter and the
 * LogContextAttribute annotation.
 */
package com.velvenia.scan.model;

import com.velvenia.model.LogContextAttribute;

import java.util.UUID;

public class ScanNextPagesJob {
    @LogContextAttribute("scanId")
    public final UUID scanId;

    public final UUID lockId;

    public ScanNextPagesJob(UUID scanId, UUID lockId) {
        this.scanId = scanId;
        this.lockId = lockId;
    }

    public UUID getScanId() {
        return scanId;
    }
}
