/*
 * Answers DISCOVER_LOCAL_DEVICES events addressed to this connector. It runs device discovery with
 * the type, protocol and optional server URI taken from the event. It then publishes a
 * LOCAL_DEVICES event that references the request and carries the found devices. If discovery
 * throws an exception, a single error event referencing the request is published instead.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceType;
import com.velvenia.discover.DeviceDiscoverer;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.print.DiscoveredDevice;
import com.velvenia.utils.EventUtils;

import java.net.URI;
import java.util.List;
import java.util.Optional;

@Singleton
public final class DiscoverLocalDevicesHandler implements SingleEventHandler {
  private final EventService eventService;
  private final DeviceDiscoverer deviceDiscoverer;

  @Inject
  DiscoverLocalDevicesHandler(EventService eventService, DeviceDiscoverer deviceDiscoverer) {
    this.eventService = eventService;
    this.deviceDiscoverer = deviceDiscoverer;
  }

  /**
   * Builds the failure reply: the given error name, the request as reference, and a body holding
   * only the exception message, which can be null.
   */
  private static Event failedEvent(
      Event reference, ProducedEventName eventName, Exception exception) {
    return Event.builder()
        .setName(eventName)
        .setReference(reference)
        .setBody(Json.builder().append("message", exception.getMessage()).build())
        .build();
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.DISCOVER_LOCAL_DEVICES;
  }

  @Override
  public void handle(Event event) {
    Log.debug("Handling discover %s", event);

    if (!EventUtils.hasCurrentConnectorId(event)) {
      Log.debug("Got discover event for another connector; Ignoring");
      return;
    }

    eventService.publish(discoverDevices(event));
  }

  private Event discoverDevices(Event event) {
    try {
      // An IllegalArgumentException from parsing or discovery is reported as EVENT_MALFORMED, and
      // any other exception as OPERATION_UNSUCCESSFUL. The narrower catch must stay first.
      DeviceType type = DeviceType.fromString(event.get("type", String.class));
      String protocol = event.get("protocol", String.class);
      Optional<URI> serverUri = event.getOptional("serverUri", URI.class);

      List<DiscoveredDevice> devices = deviceDiscoverer.discoverDevices(type, protocol, serverUri);

      var reply = new Reply(devices);

      return Event.builder()
          .setName(ProducedEventName.LOCAL_DEVICES)
          .setReference(event)
          .setBody(Json.toJsonObject(reply))
          .build();
    } catch (IllegalArgumentException e) {
      return failedEvent(event, ProducedEventName.EVENT_MALFORMED, e);
    } catch (Exception e) {
      return failedEvent(event, ProducedEventName.OPERATION_UNSUCCESSFUL, e);
    }
  }

  /**
   * Wraps the list so the reply body is an object with a devices field.
   */
  private record Reply(List<DiscoveredDevice> devices) {}
}
