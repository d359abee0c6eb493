/*
 * Keeps Scan objects by id in an asynchronous Caffeine cache, dropping each entry three days after
 * it was written. Scans passed to cache are stored at once and registered with
 * ScannedPagesRepository. Looking up an unknown id loads it from ScanService.
 */
package com.velvenia.scan.repositories;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.service.ScanService;
import com.velvenia.scan.Scan;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public class ScanRepository {
    private final ScanService scanSource;
    private final ScannedPagesRepository scannedPages;
    private final AsyncLoadingCache<UUID, Scan> scanCache = Caffeine.newBuilder()
            .expireAfterWrite(3, TimeUnit.DAYS)
            .buildAsync(this::fetchScan);

    @Inject
    ScanRepository(ScanService scanSource, ScannedPagesRepository scannedPages) {
        this.scanSource = scanSource;
        this.scannedPages = scannedPages;
    }

    public void cache(Scan scan) {
        scanCache.put(scan.getScanId(), CompletableFuture.completedFuture(scan));
        scannedPages.registerScan(scan);
    }

    public boolean contains(UUID scanId) {
        // getIfPresent never starts a load, so an id never cached or requested gives false.
        return scanCache.getIfPresent(scanId) != null;
    }

    public CompletableFuture<Scan> get(UUID scanId) {
        // On a miss this starts fetchScan and returns its pending future.
        return scanCache.get(scanId);
    }

    private Scan fetchScan(UUID scanId) {
        return scanSource.fetchScan(scanId);
    }
}
