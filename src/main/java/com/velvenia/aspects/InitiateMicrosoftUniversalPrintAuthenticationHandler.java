/*
 * Starts a Microsoft Universal Print sign-in when an event addressed to this connector asks for
 * it. Existing credentials are cleared and the status is reported as false. Authentication then
 * begins, and an initiated event referencing the request publishes the user code and verification
 * URI. When sign-in later succeeds, the callback reports the status as true.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.ConnectorService;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;
import com.velvenia.microsoft.MicrosoftAuthentication;
import com.velvenia.microsoft.PendingAuthentication;
import com.velvenia.utils.EventUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

@Singleton
public final class InitiateMicrosoftUniversalPrintAuthenticationHandler
    implements SingleEventHandler {
  private final EventService eventService;
  private final MicrosoftAuthentication microsoftAuthentication;
  private final ConnectorService connectorService;

  @Inject
  InitiateMicrosoftUniversalPrintAuthenticationHandler(
      EventService eventService,
      MicrosoftAuthentication microsoftAuthentication,
      ConnectorService connectorService) {
    this.eventService = eventService;
    this.microsoftAuthentication = microsoftAuthentication;
    this.connectorService = connectorService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.INITIATE_MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION;
  }

  @Override
  public void handle(Event event) {
    if (!EventUtils.hasCurrentConnectorId(event)) {
      return;
    }

    try {
      // Locking on the singleton handler serialises overlapping requests. Each clear, reset, start
      // and publish sequence finishes before the next begins, so published codes follow request
      // order.
      synchronized (this) {
        microsoftAuthentication.clearCredentials();

        connectorService.updateMicrosoftAuthenticationStatus(false);

        PendingAuthentication pendingAuthentication =
            microsoftAuthentication.authenticate(this::onAuthenticationSuccess);

        eventService.publishWithReference(
            ProducedEventName.MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION_INITIATED,
            event,
            JsonKeyValuePair.kv("code", pendingAuthentication.getUserCode()),
            JsonKeyValuePair.kv("url", pendingAuthentication.getVerificationUri()));
      }
    } catch (InterruptedException e) {
      // An interrupted clear or start ends handling without publishing any reply.
      return;
    }
  }

  /**
   * Any exception is caught and logged so a failed status update doesn't propagate into whatever
   * invokes this callback.
   */
  private void onAuthenticationSuccess() {
    try {
      connectorService.updateMicrosoftAuthenticationStatus(true);
    } catch (Exception e) {
      Log.error(e, "updating_microsoft_auth_status_failed");
    }
  }
}
