/*
 * Ships buffered log lines to the backend as a Guava idle service. startUp begins a five-second
 * interval, and ticks are dropped while the event service reports no connection. Each remaining
 * tick takes the registry's next batch and publishes it as a non-expiring
 * REGISTER_CONNECTOR_LOGS_V2 event. The marked lines are cleared only after that publish returns,
 * so a failed send leaves them in the registry.
 */
package com.velvenia.event.service;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.registry.LogRegistry;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Singleton
public class RemoteLoggingService extends AbstractIdleService {

    private final EventService eventService;
    private final LogRegistry registry;

    /**
     * Set in startUp and disposed in shutDown.
     */
    private Disposable subscription;

    @Inject
    public RemoteLoggingService(
        EventService eventService,
        LogRegistry registry
    ) {
        this.eventService = eventService;
        this.registry = registry;
    }

    @Override
    protected void startUp() {
        subscription = initializeRemoteLogging();
    }

    @Override
    protected void shutDown() {
        subscription.dispose();
    }

    private Disposable initializeRemoteLogging() {
        // Flowable.interval emits on RxJava's computation scheduler, so pushLogs runs away from
        // the caller's thread, one tick at a time.
        return Flowable.interval(5, TimeUnit.SECONDS)
            .filter(tick -> eventService.isConnected())
            .subscribe(this::pushLogs);
    }

    /**
     * The tick count n is ignored; an empty batch sends nothing.
     */
    private void pushLogs(long n) {
        var lines = registry.getNextBatch();
        if (lines.isEmpty()) {
            return;
        }

        try {
            publishLogs(lines);

            // Runs only after publishLogs returns without throwing, so lines are removed only once
            // they have been handed to the event service.
            registry.clearMarkedLogs();
        } catch (RuntimeException e) {
            // Caught so the interval keeps running and the next tick sends the batch again.
            Log.error(e, "remote_logging_failed");
        }
    }

    private void publishLogs(List<JsonObject> lines) {
        // A missing connector id makes orElseThrow throw a runtime exception, which pushLogs
        // catches and logs.
        eventService.publish(Event.builder()
            .setName(ProducedEventName.REGISTER_CONNECTOR_LOGS_V2)
            .setNoExpiration()
            .setBody(
                Json.builder()
                    .append("lines", lines.stream().collect(Json.getArrayCollector()))
                    .append("connectorId", Environment.CONNECTOR_ID.orElseThrow())
                    .append("connectorVersion", Environment.VERSION)
                    .build()
            )
            .build());
    }
}
