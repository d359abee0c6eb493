/*
 * Reports this connector's authentication status to the backend by sending an UPDATE_CONNECTOR
 * event. It then blocks until a CONNECTOR reply arrives.
 */
package com.velvenia.event.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.ProducedEventName;
import com.velvenia.utils.json.JsonKeyValuePair;

@Singleton
public class ConnectorService {

    private final EventService eventService;

    @Inject
    public ConnectorService(
        EventService eventService
    ) {
        this.eventService = eventService;
    }

    public void updateMicrosoftAuthenticationStatus(boolean authenticated) {
        // Environment.CONNECTOR_ID.orElseThrow fails before anything is sent when no connector id
        // is set. blockingGet rethrows any error the response emits, so the caller sees failures
        // directly; the reply itself is discarded.
        eventService.publishForResponse(
            ProducedEventName.UPDATE_CONNECTOR,
            ConsumedEventName.CONNECTOR,
            JsonKeyValuePair.kv("connectorId", Environment.CONNECTOR_ID.orElseThrow()),
            JsonKeyValuePair.kv("isAuthenticatedToMicrosoftUniversalPrint", authenticated)
        ).blockingGet();
    }
}
