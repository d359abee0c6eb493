/*
 * Handles ABORT_DOCUMENT events by reading the documentId field as a UUID and marking that
 * document as aborted in the abort service, then logging it.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.service.AbortService;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.UUID;

@Singleton
public class AbortDocumentHandler implements SingleEventHandler {

  private final AbortService abortService;

  @Inject
  public AbortDocumentHandler(AbortService abortService) {
    this.abortService = abortService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.ABORT_DOCUMENT;
  }

  @Override
  public void handle(Event event) {
    abortService.markDocumentAborted(getDocumentId(event));

    // The id is read from the event a second time for the log entry, from the same field.
    Log.info("marked_for_abortion", JsonKeyValuePair.kv("documentId", getDocumentId(event)));
  }

  private UUID getDocumentId(Event event) {
    return event.get("documentId", UUID.class);
  }
}
