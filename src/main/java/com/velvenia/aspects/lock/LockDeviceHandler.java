/*
 * Handles LOCK_DEVICE events. The event's deviceId is looked up in the device registry, and a lock
 * with the DEVICE_LOCK expiration is taken through the lock repository. The outcome is published
 * as a reply that references the triggering event. Success replies with DEVICE_LOCK, carrying the
 * lock id and expiry, and a lock failure replies with OPERATION_UNSUCCESSFUL, carrying the
 * exception message. An event for a device the registry does not know gets no reply, only a debug
 * log.
 */
package com.velvenia.aspects.lock;

import static com.velvenia.print.Expiration.DEVICE_LOCK;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static com.velvenia.utils.json.JsonKeyValuePair.kvDeviceIds;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.aspects.SingleEventHandler;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.lock.LockRepository;
import com.velvenia.device.lock.LockRepository.ExternalDeviceLock;
import com.velvenia.device.lock.LockRepository.ExternalDeviceLockException;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;

import java.util.Optional;

@Singleton
public final class LockDeviceHandler implements SingleEventHandler {
  private final LockRepository locks;
  private final EventService eventService;
  private final DeviceRegistry devices;

  @Inject
  public LockDeviceHandler(
      LockRepository locks, EventService eventService, DeviceRegistry devices) {
    this.locks = locks;
    this.eventService = eventService;
    this.devices = devices;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.LOCK_DEVICE;
  }

  @Override
  public void handle(Event event) {
    DeviceId deviceId = event.get("deviceId", DeviceId.class);
    Optional<PhysicalDevice> device = devices.getDevices().getDeviceById(deviceId);
    device.ifPresentOrElse(
        d -> handleKnownDevice(event, d),
        () ->
            Log.debug(
                "Received LOCK.DEVICE event for device not known %s; ignoring", deviceId));
  }

  private void handleKnownDevice(Event event, PhysicalDevice device) {
    try {
      // Only ExternalDeviceLockException is turned into a reply; any other exception from locking
      // or publishing is not caught here and leaves this method.
      ExternalDeviceLock lock = locks.lockExternal(device, DEVICE_LOCK);
      Log.info(
          "external_lock_locked",
          kvDeviceIds("deviceIds", device.getDeviceIds()),
          kv("lockId", lock.getLockId()),
          kv("expiresAt", lock.getExpiration().toString()));

      // The lock id is sent under the same lockId key that the renew and unlock handlers read from
      // their own events.
      eventService.publishWithReference(
          ProducedEventName.DEVICE_LOCK,
          event,
          kv("lockId", lock.getLockId()),
          kv("expiresAt", lock.getExpiration().toString()));
    } catch (ExternalDeviceLockException e) {
      String message = e.getMessage();
      Log.info("external_lock_device_failed", kv("message", message));

      eventService.publishWithReference(
          ProducedEventName.OPERATION_UNSUCCESSFUL, event, kv("message", message));
    }
  }
}
