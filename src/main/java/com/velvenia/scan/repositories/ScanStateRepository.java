package com.velvenia.scan.repositories;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.scan.ScanStateFactory;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Caches the state of scans. Missing states are requested via {@link ProducedEventName#GET_SCAN_STATE};
 * new states are stored through {@link ScanStateRepository#onStateChanged(UUID, Event)}.
 */
@Singleton
public class ScanStateRepository {
    private final EventService eventService;

    private final AsyncLoadingCache<UUID, ScanState> states = Caffeine.newBuilder()
            .expireAfterWrite(3, TimeUnit.DAYS)
            .buildAsync(this::fetchScanState);

    @Inject
    public ScanStateRepository(EventService eventService) {
        this.eventService = eventService;
    }

    /**
     * Not synchronized, so a lookup that waits for the remote reply holds up no other lookup or
     * update; the cache itself is thread-safe.
     */
    public ScanState getScanState(UUID scanId) {
        return getFromCache(scanId);
    }

    private ScanState getFromCache(UUID scanId) {
        try {
            // Blocks the caller until the loaded value is ready. Load failures arrive wrapped in a
            // RuntimeException.
            return states.get(scanId).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private ScanState fetchScanState(UUID scanId) {
        // Publishes a request and blocks until the matching SCAN_STATE reply arrives.
        return eventService.publishForResponse(ProducedEventName.GET_SCAN_STATE, ConsumedEventName.SCAN_STATE, JsonKeyValuePair.kv("scanId", scanId))
                .map(ScanStateFactory::fromEvent)
                .blockingGet();
    }

    public synchronized void onStateChanged(UUID scanId, Event scanStateEvent) {
        ScanState scanState = ScanStateFactory.fromEvent(scanStateEvent);
        // Replaces any cached or loading value and restarts the three-day expiry.
        states.put(scanId, CompletableFuture.completedFuture(scanState));
    }
}
