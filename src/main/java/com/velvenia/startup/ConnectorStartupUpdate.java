/*
 * A Guava idle service that reports this connector's local description to the event service on a
 * background task, once the key service is running. It passes getUpdateEvent as a supplier rather
 * than as a built event. The delay function returns 10 seconds whatever argument it gets. After a
 * success response, the update is logged, and shutdown cancels the background task.
 */
package com.velvenia.startup;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.encryption.KeyService;
import com.velvenia.encryption.TimestampedKeyPair;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.utils.ThreadUtils;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

@Singleton
public class ConnectorStartupUpdate extends AbstractIdleService
{
    private static final Duration UPDATE_RETRY_DELAY = Duration.ofSeconds(10);

    @Inject
    private EventService eventService;
    @Inject
    private KeyService keyService;

    private CompletableFuture<Void> future;

    @Override
    protected void startUp() throws Exception
    {
        // Blocks startup until the key service is running, so the current key pair is read only
        // after that point.
        keyService.awaitRunning();
        future = ThreadUtils.runAsync(this::updateConnector);
    }

    @Override
    protected void shutDown() throws Exception
    {
        // Guava calls shutDown only after startUp has succeeded, so future is already set here.
        future.cancel(true);
    }

    private void updateConnector()
    {
        eventService.publishUntilSuccessResponse(this::getUpdateEvent, i -> UPDATE_RETRY_DELAY);
        Log.info("local_connector_description_updated");
    }

    private Event getUpdateEvent()
    {
        // publicKeyId, server name and server address are added only when present; every other
        // value is always included. A missing connector or API key id makes orElseThrow fail while
        // the event is built.
        JsonObject body = Json.builder()
                .append("connectorId", Environment.CONNECTOR_ID.orElseThrow())
                .append("apiKeyId", Environment.API_KEY_ID.orElseThrow())
                .appendIfPresent("publicKeyId", keyService.getCurrentKeyPair().map(TimestampedKeyPair::getKeyId))
                .append("descriptions.local.connectorVersion", Environment.VERSION)
                .append("descriptions.local.jvmArch", Environment.JVM_ARCH)
                .append("descriptions.local.os.name", Environment.OS_NAME)
                .append("descriptions.local.os.version", Environment.OS_VERSION)
                .append("descriptions.local.os.arch", Environment.OS_ARCH)
                .append("descriptions.local.os.extra", Environment.OS_EXTRA_INFO)
                .appendIfPresent("descriptions.local.server.name", Environment.SERVER_NAME)
                .appendIfPresent("descriptions.local.server.address", Environment.SERVER_ADDRESS)
                .build();
        // Names CONNECTOR as the response this event expects.
        return Event.builder()
                .setName(ProducedEventName.UPDATE_CONNECTOR)
                .setExpectedResponses(ConsumedEventName.CONNECTOR)
                .setBody(body)
                .build();
    }
}
