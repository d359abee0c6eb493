/*
 * Removes Microsoft Universal Print credentials when the event is addressed to this connector. It
 * clears the stored credentials, reports the authentication status as false to the connector
 * service, and publishes a deleted event that references the incoming one.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.ConnectorService;
import com.velvenia.event.service.EventService;
import com.velvenia.microsoft.MicrosoftAuthentication;
import com.velvenia.utils.EventUtils;

@Singleton
public final class DeleteMicrosoftUniversalPrintAuthenticationHandler
    implements SingleEventHandler {
  private final EventService eventService;
  private final MicrosoftAuthentication microsoftAuthentication;
  private final ConnectorService connectorService;

  @Inject
  DeleteMicrosoftUniversalPrintAuthenticationHandler(
      EventService eventService,
      MicrosoftAuthentication microsoftAuthentication,
      ConnectorService connectorService) {
    this.eventService = eventService;
    this.microsoftAuthentication = microsoftAuthentication;
    this.connectorService = connectorService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.DELETE_MICROSOFT_UNIVERSAL_PRINTER_AUTHENTICATION;
  }

  @Override
  public void handle(Event event) {
    // Events meant for another connector are dropped without a reply.
    if (!EventUtils.hasCurrentConnectorId(event)) {
      return;
    }

    try {
      microsoftAuthentication.clearCredentials();
    } catch (InterruptedException e) {
      return;
    }

    connectorService.updateMicrosoftAuthenticationStatus(false);

    eventService.publishWithReference(
        ProducedEventName.MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION_DELETED, event);
  }
}
