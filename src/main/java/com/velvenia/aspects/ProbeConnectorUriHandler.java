/*
 * Answers probe requests addressed to this connector. It picks the injected probe whose type
 * matches the event's device type, probes the event's URI and publishes one reply that references
 * the request. tryProbe turns each outcome into that reply. Success gives a CONNECTOR_URI_PROBED
 * event with the result name and details. A caught failure gives an event carrying the exception
 * message, named EVENT_MALFORMED when the request itself is at fault and OPERATION_UNSUCCESSFUL
 * otherwise. Events for other connectors get no reply.
 */
package com.velvenia.aspects;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceType;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.exception.OperationUnsuccessfulException;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.probe.Probe;
import com.velvenia.probe.UnknownTypeException;
import com.velvenia.utils.EventUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public final class ProbeConnectorUriHandler implements SingleEventHandler {

  private final EventService eventService;
  private final List<Probe> probes;

  @Inject
  ProbeConnectorUriHandler(List<Probe> probes, EventService eventService) {
    this.eventService = eventService;
    this.probes = probes;
  }

  /**
   * Builds a failure reply whose body holds a single "message" field with the exception's message.
   */
  private static Event failedEvent(Event reference, ProducedEventName eventName, Exception exception) {
    return Event.builder()
                .setName(eventName)
                .setReference(reference)
                .setBody(Json.builder().append("message", exception.getMessage()).build())
                .build();
  }

  /**
   * Copies each map entry into a JSON object as a string field, in the map's iteration order.
   */
  private static JsonObject toJson(Map<String, String> values) {
    Json.JsonObjectBuilder builder = Json.builder();
    values.forEach(builder::append);
    return builder.build();
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.PROBE_CONNECTOR_URI;
  }

  @Override
  public void handle(Event event) {
    Log.debug("Handling probe %s", event);
    // Events without this connector's id are logged and dropped before any probing.
    if (!EventUtils.hasCurrentConnectorId(event)) {
      Log.debug("Got probe event not for this connector; Ignoring");
      return;
    }
    // tryProbe returns a reply for success and for each exception type it catches, so this
    // publishes either the probe result or a failure event.
    eventService.publish(tryProbe(event));
  }

  private Event tryProbe(Event event) {
    try {
      URI uri = event.get("uri", URI.class);
      Probe probe = getProbeForType(getType(event));
      Probe.ProbeResult result = probe.probe(uri);
      return Event.builder()
                  .setName(ProducedEventName.CONNECTOR_URI_PROBED)
                  .setReference(event)
                  .setBody(JsonKeyValuePair.toJsonObject(JsonKeyValuePair.kv("result", result.getResult().name()),
                                                         JsonKeyValuePair.kv("details", result.getDetails())))
                  .build();

    } catch (OperationUnsuccessfulException e) {
      return failedEvent(event, ProducedEventName.OPERATION_UNSUCCESSFUL, e);
    } catch (UnknownTypeException e) {
      // Raised for an unrecognised type string or by getProbeForType when no probe matches, so the
      // request is treated as malformed.
      return failedEvent(event, ProducedEventName.EVENT_MALFORMED, e);
    } catch (RuntimeException e) {
      // Only a RuntimeException whose deepest cause is a URISyntaxException is reported as
      // malformed; any other runtime failure counts as an unsuccessful operation.
      Throwable t = ExceptionUtils.getRootCause(e);
      if (t instanceof URISyntaxException) {
        // The reply message comes from the outer exception e, not from its root cause.
        return failedEvent(event, ProducedEventName.EVENT_MALFORMED, e);
      }
      return failedEvent(event, ProducedEventName.OPERATION_UNSUCCESSFUL, e);
    }
  }

  private DeviceType getType(Event event) throws UnknownTypeException {
    return DeviceType.fromString(event.get("type", String.class));
  }

  private Probe getProbeForType(DeviceType type) throws UnknownTypeException {
    // Searches the injected probes in list order, and the first with an equal type wins. An empty
    // list or no match throws UnknownTypeException naming the type.
    return probes.stream()
                 .filter(p -> p.type() == type)
                 .findFirst()
                 .orElseThrow(() -> new UnknownTypeException("Could not find probe for type '" + type + "'"));
  }

}
