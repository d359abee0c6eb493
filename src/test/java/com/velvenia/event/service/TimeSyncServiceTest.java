/*
 * Runs TimeSyncService against an EventSocket fake whose every time-sync reply sets mT to the
 * current time plus an hour. It then checks that ServerTime.now() moves about an hour ahead of the
 * local clock. The fake keeps the listener given to exclusiveOnce and calls it synchronously from
 * send, so the reply is handled before send returns.
 */
package com.velvenia.event.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.event.Event;
import com.velvenia.event.ServerTime;
import com.velvenia.event.socket.EventSocket;
import com.velvenia.support.Polling;

import io.socket.emitter.Emitter;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Job 6 with an in-test socket whose server clock runs an hour ahead.
 */
class TimeSyncServiceTest {
    /**
     * One hour in milliseconds, the amount added to the mT field of each reply.
     */
    static final long HOUR = Duration.ofHours(1).toMillis();

    /**
     * Only the string send and exclusiveOnce do work. The Event-based send, on and off are empty,
     * and connected always reports true.
     */
    static class ServerAnHourAhead implements EventSocket {
        private Emitter.Listener timesyncListener;

        @Override
        public boolean connected() {
            return true;
        }

        @Override
        public void send(String event, Object msg) {
            // Parses the request and deep-copies it, so the reply keeps every request field, then
            // adds or overwrites mT with local time plus an hour.
            JsonObject request = JsonParser.parseString(msg.toString()).getAsJsonObject();
            JsonObject reply = request.deepCopy();
            reply.addProperty("mT", Instant.now().toEpochMilli() + HOUR);
            // Calls the listener stored by exclusiveOnce, so a send before any exclusiveOnce would
            // find it null.
            timesyncListener.call(reply.toString());
        }

        @Override
        public void exclusiveOnce(String event, Emitter.Listener listener) {
            timesyncListener = listener;
        }

        @Override
        public void send(Event msg) {
        }

        @Override
        public void on(Consumer<Event> listener) {
        }

        @Override
        public void off(Consumer<Event> listener) {
        }
    }

    @Test
    void appliesTheServerClockOffset() throws Exception {
        TimeSyncService service = new TimeSyncService(new ServerAnHourAhead());
        service.startAsync().awaitRunning();
        try {
            // Waits up to 15 seconds for the offset to reach 59 whole minutes. toMinutes
            // truncates, so an offset of 59 minutes 59.9 seconds counts as 59 and still passes.
            Polling.until(Duration.ofSeconds(15),
                    () -> Duration.between(Instant.now(), ServerTime.now()).toMinutes() >= 59);
            // The upper bound of 60 whole minutes checks that the offset is about one hour and not
            // more.
            assertTrue(Duration.between(Instant.now(), ServerTime.now()).toMinutes() <= 60);
        } finally {
            // Stopping in finally ends the service even when an assertion above fails.
            service.stopAsync().awaitTerminated();
        }
    }
}
