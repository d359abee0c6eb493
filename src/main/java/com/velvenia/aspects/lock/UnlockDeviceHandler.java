/*
 * Handles UNLOCK_DEVICE events by releasing a lock that the repository reports as issued by this
 * connector. It replies DEVICE_UNLOCKED with the lockId, or OPERATION_UNSUCCESSFUL with the
 * exception message when unlocking throws ExternalDeviceLockException. Ids not issued here are
 * ignored with a debug log and no reply.
 */
package com.velvenia.aspects.lock;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.aspects.SingleEventHandler;
import com.velvenia.device.lock.LockRepository;
import com.velvenia.device.lock.LockRepository.ExternalDeviceLockException;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;

import java.util.UUID;

@Singleton
public final class UnlockDeviceHandler implements SingleEventHandler {
  private final LockRepository locks;
  private final EventService eventService;

  @Inject
  public UnlockDeviceHandler(LockRepository locks, EventService eventService) {
    this.locks = locks;
    this.eventService = eventService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.UNLOCK_DEVICE;
  }

  @Override
  public void handle(Event event) {
    UUID lockId = event.get("lockId", UUID.class);
    if (!locks.isIssuedByConnector(lockId)) {
      Log.debug(
          "Received UNLOCK.DEVICE event with lockId not issued %s; ignoring", lockId);
      return;
    }

    try {
      // Nothing is returned here; reaching the next line means the release did not throw, and only
      // then is DEVICE_UNLOCKED published.
      locks.unlockExternal(lockId);
      Log.info("external_lock_unlocked", kv("lockId", lockId));

      eventService.publishWithReference(
          ProducedEventName.DEVICE_UNLOCKED, event, kv("lockId", lockId));
    } catch (ExternalDeviceLockException e) {
      String message = e.getMessage();
      Log.info(
          "external_unlock_device_failed", kv("message", message), kv("lockId", lockId));

      // Exceptions other than ExternalDeviceLockException are not caught and produce no reply.
      eventService.publishWithReference(
          ProducedEventName.OPERATION_UNSUCCESSFUL, event, kv("message", message));
    }
  }
}
