/*
 * Prefetches documents announced by DOCUMENT events. An event is dropped if its device is unknown,
 * if the document was created an hour or more ago, or if its id was already seen. Otherwise the
 * document is cached in the repository. When the registry also holds a printer with the document's
 * device id, its file is prefetched as well. The in-memory id set grows by one for each new id.
 */
package com.velvenia.aspects;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ServerTime;
import com.velvenia.logging.Log;
import com.velvenia.print.Document;
import com.velvenia.print.repositories.DocumentRepository;
import com.velvenia.print.repositories.FileRepository;
import com.velvenia.print.sources.FileSourceService;
import com.velvenia.utils.EventUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Singleton
public class DocumentHandler implements SingleEventHandler {
  private final DocumentRepository documentRepository;
  private final DeviceRegistry deviceRegistry;
  private final FileRepository fileRepository;
  /**
   * Synchronised because CompositeHandler runs handlers concurrently. add returns false for a
   * known id, so check-and-insert is one atomic step and two events with the same id cache it
   * once.
   */
  private final Set<UUID> cachedEntries = Collections.synchronizedSet(new HashSet<>());
  private final EventUtils eventUtils;
  private final FileSourceService fileSourceService;

  @Inject
  public DocumentHandler(
      DocumentRepository cache,
      FileRepository fileRepository,
      DeviceRegistry deviceRegistry,
      EventUtils eventUtils,
      FileSourceService fileSourceService) {
    this.documentRepository = cache;
    this.fileRepository = fileRepository;
    this.deviceRegistry = deviceRegistry;
    this.eventUtils = eventUtils;
    this.fileSourceService = fileSourceService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.DOCUMENT;
  }

  @Override
  public void handle(Event event) {
    if (!eventUtils.hasKnownDeviceId(event)) {
      var deviceId = event.get("deviceId", DeviceId.class);
      Log.debug("Received DOCUMENT event for printer not known on device %s; ignoring", deviceId);
      return;
    }

    var document = buildDocument(event.getBody());

    if (!isYoung(document)) {
      return;
    }

    // Ids are recorded only after the age check, so an old document never enters the set.
    if (!cachedEntries.add(document.documentId())) {
      return;
    }

    Log.info("caching_document", JsonKeyValuePair.kv("documentId", document.documentId()));

    documentRepository.cache(document);

    cacheFile(document);
  }

  /**
   * Counts whole hours between creation and server time. At 59 minutes the count is 0 and the
   * document passes; at 60 minutes it is 1 and the document is skipped. A createdAt in the future
   * gives a negative count, which also passes.
   */
  private boolean isYoung(Document document) {
    // Don't prefetch documents over an hour old
    return ChronoUnit.HOURS.between(document.createdAt(), ServerTime.now()) < 1;
  }

  private void cacheFile(Document document) {
    if (!this.deviceRegistry.getDevices().hasPrinterWithId(document.deviceId())) {
      // Only prefetch files for printers we have.
      return;
    }

    fileRepository.prefetch(fileSourceService.getDocumentFileSource(document));
  }

  private Document buildDocument(JsonObject body) {
    return Document.fromEventBody(body);
  }
}
