/*
 * Guava service that publishes a CONNECTOR_HEARTBEAT event through EventService on a recurring
 * schedule. startUp schedules sendHeartbeat via ScheduleUtils with arguments 0 and
 * HEARTBEAT_INTERVAL_SEC in seconds, and shutDown cancels that future. Each heartbeat carries the
 * connector id and the current server time in epoch milliseconds.
 */
package com.velvenia.heartbeat;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.ServerTime;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public class ConnectorHeartbeat extends AbstractIdleService {
    private static final long HEARTBEAT_INTERVAL_SEC = 30;

    private final EventService eventService;
    /**
     * Assigned in startUp and cancelled in shutDown.
     */
    private ScheduledFuture<?> scheduledFuture;

    @Inject
    public ConnectorHeartbeat(EventService eventService) {
        this.eventService = eventService;
    }

    @Override
    protected void startUp() throws Exception {
        scheduledFuture = ScheduleUtils.scheduleWithFixedDelay(
                0,
                HEARTBEAT_INTERVAL_SEC,
                TimeUnit.SECONDS,
                this::sendHeartbeat
        );
    }

    @Override
    protected void shutDown() throws Exception {
        // cancel(true) also interrupts a heartbeat that is running at that moment.
        scheduledFuture.cancel(true);
    }

    private void sendHeartbeat() {
        // Taken from ServerTime, not the local clock, before the event is built.
        long timestamp = ServerTime.now().toEpochMilli();
        Log.debug("Sending CONNECTOR.HEARTBEAT");
        // orElseThrow makes the heartbeat fail when no connector id is configured, instead of
        // publishing one without it.
        eventService.publish(ProducedEventName.CONNECTOR_HEARTBEAT,
                JsonKeyValuePair.kv("connectorId", Environment.CONNECTOR_ID.orElseThrow()),
                JsonKeyValuePair.kv("timestamp", timestamp));
    }
}
