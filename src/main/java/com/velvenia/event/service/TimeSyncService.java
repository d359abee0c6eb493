/*
 * Estimates the server clock offset from a timesync round trip over the event socket, every five
 * seconds while the socket is connected. Each tick first registers a one-shot timesync listener
 * for that tick's number. It then sends a timesync message carrying the send time and that number.
 * The handler ignores replies with a different id, derives server time at the moment of sending
 * from the reply's mT value, and stores the difference through ServerTime.updateOffset.
 */
package com.velvenia.event.service;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ServerTime;
import com.velvenia.event.socket.EventSocket;
import com.velvenia.json.Json;
import com.velvenia.utils.json.JsonUtils;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

@Singleton
public class TimeSyncService extends AbstractIdleService {

    private final EventSocket socket;

    /**
     * Set in startUp and disposed in shutDown.
     */
    private Disposable subscription;

    @Inject
    public TimeSyncService(EventSocket socket) {
        this.socket = socket;
    }

    @Override
    protected void startUp() {
        subscription = initializeTimeSynchronization();
    }

    @Override
    protected void shutDown() {
        subscription.dispose();
    }

    private Disposable initializeTimeSynchronization() {
        return Flowable.interval(5, TimeUnit.SECONDS)
            .filter(tick -> socket.connected())
            .subscribe(this::synchronizeTime);
    }

    private void synchronizeTime(long timestamp) {
        // The listener is registered before sending so that a fast reply is not missed.
        listenForTimeSynchronizationEvent(timestamp);
        sendTimeSynchronizationEvent(timestamp);
    }

    private void listenForTimeSynchronizationEvent(long timestamp) {
        socket.exclusiveOnce(
            "timesync",
            args -> {
                // Only the first callback argument is read, as the JSON reply.
                var data = JsonUtils.toGson(args[0]);
                handleTimeSynchronizationEvent(timestamp, data);
            }
        );
    }

    private void sendTimeSynchronizationEvent(long timestamp) {
        socket.send(
            "timesync",
            Json.builder()
                .append("sentAt", Instant.now().toEpochMilli())
                .append("id", timestamp)
                .build()
                .toString()
        );
    }

    private void handleTimeSynchronizationEvent(long timestamp, JsonObject data) {
        var receivedAt = Instant.now();

        // A missing id reads as -1, which no tick number matches because the interval counts up
        // from 0.
        if (Json.get(data, "id", -1) != timestamp) {
            return;
        }

        var sentAt = Instant.ofEpochMilli(Json.get(data, "sentAt", Long.class));
        // Half the round trip is taken as the one-way latency of the server's reply.
        var delay = Duration.between(sentAt, receivedAt).dividedBy(2);
        var serverTime = Instant.ofEpochMilli(Json.get(data, "mT", Long.class)).minus(delay);
        // Example: sentAt 1000 and receipt at 1200 give a delay of 100; mT 5100 then gives
        // serverTime 5000 and an offset of 4000 ms.
        var offset = Duration.between(sentAt, serverTime);
        ServerTime.updateOffset(offset.toMillis());
    }
}
