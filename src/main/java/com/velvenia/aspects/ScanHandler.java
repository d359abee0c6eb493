/*
 * Caches the scan described by each SCAN event in the scan repository. Scans whose id is already
 * cached are skipped, so a repeated event neither overwrites the cached scan nor logs it again.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.logging.Log;
import com.velvenia.scan.Scan;
import com.velvenia.scan.ScanFactory;
import com.velvenia.scan.repositories.ScanRepository;
import com.velvenia.utils.json.JsonKeyValuePair;

@Singleton
public class ScanHandler implements SingleEventHandler {

  private final ScanRepository scanRepository;

  @Inject
  public ScanHandler(ScanRepository scanRepository) {
    this.scanRepository = scanRepository;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.SCAN;
  }

  @Override
  public void handle(Event event) {
    Scan scan = ScanFactory.fromEvent(event);

    // Deduplication uses the scan id alone, so a later event with the same id but different fields
    // is dropped.
    if (scanRepository.contains(scan.getScanId())) {
      Log.debug("'SCAN' event already cached: %s", scan.getScanId());
      return;
    }

    scanRepository.cache(scan);
    // Only newly cached scans reach this log, with their id, type, preview id and device id.
    Log.info("scan_cached",
             JsonKeyValuePair.kv("scanId", scan.getScanId()),
             JsonKeyValuePair.kv("type", scan.getType().toString()),
             JsonKeyValuePair.kv("previewId", scan.getPreviewId()),
             JsonKeyValuePair.kv("deviceId", scan.getDeviceId()));
  }
}
