/*
 * Handles RENEW_DEVICE_LOCK events by extending a lock that the repository reports as issued by
 * this connector, again with the DEVICE_LOCK expiration. Success is published as DEVICE_LOCK with
 * the unchanged lockId and the new expiry, the same reply name the lock handler uses. An
 * ExternalDeviceLockException becomes OPERATION_UNSUCCESSFUL with its message.
 */
package com.velvenia.aspects.lock;

import static com.velvenia.print.Expiration.DEVICE_LOCK;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.aspects.SingleEventHandler;
import com.velvenia.device.lock.LockRepository;
import com.velvenia.device.lock.LockRepository.ExternalDeviceLock;
import com.velvenia.device.lock.LockRepository.ExternalDeviceLockException;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;

import java.util.UUID;

@Singleton
public final class RenewLockHandler implements SingleEventHandler {
  private final LockRepository locks;
  private final EventService eventService;

  @Inject
  public RenewLockHandler(LockRepository locks, EventService eventService) {
    this.locks = locks;
    this.eventService = eventService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.RENEW_DEVICE_LOCK;
  }

  @Override
  public void handle(Event event) {
    UUID lockId = event.get("lockId", UUID.class);
    // Lock ids not issued here are dropped with a debug log and no reply, so renewExternal is only
    // reached for ids the repository recognises.
    if (!locks.isIssuedByConnector(lockId)) {
      Log.debug(
          "Received RENEW.DEVICE.LOCK event with lockId not issued %s; ignoring", lockId);
      return;
    }

    try {
      ExternalDeviceLock lock = locks.renewExternal(lockId, DEVICE_LOCK);
      Log.info(
          "external_lock_renewed",
          kv("lockId", lockId),
          kv("expiresAt", lock.getExpiration().toString()));

      eventService.publishWithReference(
          ProducedEventName.DEVICE_LOCK,
          event,
          kv("lockId", lockId),
          kv("expiresAt", lock.getExpiration().toString()));
    } catch (ExternalDeviceLockException e) {
      // The failure reply carries only the message; the lockId goes to the log but not into the
      // published event.
      String message = e.getMessage();
      Log.info(
          "external_renew_device_lock_failed",
          kv("message", message),
          kv("lockId", lockId));

      eventService.publishWithReference(
          ProducedEventName.OPERATION_UNSUCCESSFUL, event, kv("message", message));
    }
  }
}
