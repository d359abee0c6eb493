/*
 * Handles a restart request addressed to this connector. It publishes
 * RESTART_CONNECTOR_ACKNOWLEDGED, which echoes the request body and references it, and then
 * restarts the connector. Requests for other connectors are ignored.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;
import com.velvenia.utils.EventUtils;

@Singleton
public class RestartConnectorHandler implements SingleEventHandler {
  private final EventService eventService;

  @Inject
  public RestartConnectorHandler(EventService eventService) {
    this.eventService = eventService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.RESTART_CONNECTOR;
  }

  @Override
  public void handle(Event event) {
    if (!EventUtils.hasCurrentConnectorId(event)) {
      return;
    }
    Log.info("restarting_connector");
    // The acknowledgement is published before the restart call, so it goes out while this handler
    // is still running.
    eventService.publish(Event.builder()
            .setName(ProducedEventName.RESTART_CONNECTOR_ACKNOWLEDGED)
            .setReference(event)
            .setBody(event.getBody())
            .build());
    Environment.restartConnector(0);
  }
}
