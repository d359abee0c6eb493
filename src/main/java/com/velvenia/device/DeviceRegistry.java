/*
 * Fetches the connector's device configuration over the event service, retrying with growing
 * pauses until it arrives, then keeps the resulting Devices and two per-device printer format maps
 * for later lookups. fetchDevices() must run once before getDevices(), getMimeType() or
 * getIppDocumentFormatOverride(), since all three read state it sets. Each request blocks the
 * calling thread until the matching response event comes back or fails. While the maps are built,
 * each logical device's settings are fetched through getDeviceSettings().
 */
package com.velvenia.device;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.exception.ResponseTimeoutException;
import com.velvenia.event.exception.UnexpectedResponseException;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.print.models.MimeType;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DeviceRegistry issues an {@link ProducedEventName#GET_CONNECTOR_CONFIG} event when fetchDevices() is called. The
 * method waits for a {@link ConsumedEventName#CONNECTOR_CONFIG} event with devices. Once it receives the event, the
 * logical devices are converted into a list PhysicalDevices, which is returned on subsequent getDevices() calls. The
 * DeviceRegistry also retrieves mimetypes for a logical device via event.
 */
@Singleton
public class DeviceRegistry {

    /**
     * Response names that end the retry loop: when the config request gets one of these back, the
     * exception is rethrown instead of retried.
     */
    private static final List<String> BAD_EVENTS = List.of("RESOURCE.NOT.FOUND", "EVENT.UNAUTHORIZED", "EVENT.MALFORMED");

    private final EventService eventService;

    /**
     * Null until fetchDevices() assigns it; fetchDevices() and getDevices() both use its nullness
     * as their guard.
     */
    private Devices devices;
    private Map<DeviceId, MimeType> mimeTypeMap;
    /**
     * Can hold null values for devices whose printer defaults name no override.
     */
    private Map<DeviceId, MimeType> ippDocumentFormatOverrideMap;

    @Inject
    public DeviceRegistry(final EventService eventService) {
        this.eventService = eventService;
    }

    public void fetchDevices() {
        // A second call is rejected, so the Devices already handed out are never replaced.
        if (devices != null) {
            throw new IllegalStateException("fetchDevices() called after devices were fetched.");
        }

        final Event configEvent = waitForConnectorConfig();
        final List<LogicalDevice> logicalDevices = configEvent.get("devices", new TypeToken<List<LogicalDevice>>(){}.getType());
        // The registry passes itself in, so DevicesImpl can call back into it.
        devices = new DevicesImpl(this, logicalDevices);
        // Counts the physical devices that expose a scanner, only for the summary log line.
        long scanners = devices.getPhysicalDevices().stream().filter(physicalDevice -> physicalDevice.getScanner().isPresent()).count();
        Log.info("devices_retrieved", JsonKeyValuePair.kv("logicalDevices", logicalDevices.size()), JsonKeyValuePair.kv("physicalDevices", devices.getPhysicalDevices().size()), JsonKeyValuePair.kv("scanners", scanners));

        Log.debug("Physical devices configured:");
        for (final PhysicalDevice device : devices.getPhysicalDevices()) {
            Log.debug("  %s", device);
        }

        // Each builder calls getDeviceSettings() once per logical device, so with 3 logical
        // devices these two lines send 6 GET_DEVICE requests, one after another, each blocking.
        mimeTypeMap = constructMimeTypeMap(logicalDevices);
        ippDocumentFormatOverrideMap = constructIppDocumentFormatOverrideMap(logicalDevices);
    }

    public Devices getDevices() {
        if (devices == null) {
            throw new IllegalStateException("getDevices() called before devices were fetched.");
        }
        return devices;
    }

    public MimeType getMimeType(final DeviceId deviceId) {
        // Ids absent from the map fall back to PDF, the same default used when a device has no
        // printer defaults.
        return mimeTypeMap.getOrDefault(deviceId, MimeType.PDF);
    }

    public MimeType getIppDocumentFormatOverride(final DeviceId deviceId) {
        // Returns null both when the device has no override and when the id is unknown, so callers
        // cannot tell these apart.
        return ippDocumentFormatOverrideMap.get(deviceId);
    }

    private Map<DeviceId, MimeType> constructMimeTypeMap(final List<LogicalDevice> logicalDevices) {
        Map<DeviceId, MimeType> mimeTypeMap = new HashMap<>();
        for (final LogicalDevice logicalDevice : logicalDevices) {
            final DeviceId deviceId = logicalDevice.deviceId;
            final DeviceSettings.Printer printerSettings = getDeviceSettings(deviceId).getPrinter();
            // Missing printer defaults give PDF; otherwise the defaults' own mimeType is used.
            final MimeType mimeType = (printerSettings.getDefaults() == null) ? MimeType.PDF : printerSettings.getDefaults().mimeType;
            mimeTypeMap.put(deviceId, mimeType);
        }
        return mimeTypeMap;
    }

    private Map<DeviceId, MimeType> constructIppDocumentFormatOverrideMap(final List<LogicalDevice> logicalDevices) {
        Map<DeviceId, MimeType> mimeTypeMap = new HashMap<>();
        for (final LogicalDevice logicalDevice : logicalDevices) {
            final DeviceId deviceId = logicalDevice.deviceId;
            final DeviceSettings.Printer printerSettings = getDeviceSettings(deviceId).getPrinter();
            final MimeType ippDocumentFormatOverride = (printerSettings.getDefaults() == null) ? null : printerSettings.getDefaults().ippDocumentFormatOverride;
            mimeTypeMap.put(deviceId, ippDocumentFormatOverride);
        }
        return mimeTypeMap;
    }

    private Event waitForConnectorConfig() {
        // The connector id must be set, otherwise orElseThrow fails before any request is sent.
        final JsonObject body = Json.builder().append("connectorId", Environment.CONNECTOR_ID.orElseThrow()).build();

        // The pause doubles after each failed attempt, with no upper bound: 1, 2, 4 and 8 seconds,
        // so the fifth request goes out after 15 seconds of sleeping in total.
        long pollIntervalSeconds = 1;
        while (true) {
            final Optional<Event> optionalConfigEvent = getConnectorConfig(body);
            if (optionalConfigEvent.isPresent()) {
                return optionalConfigEvent.get();
            }
            try {
                Thread.sleep(pollIntervalSeconds * 1000);
                pollIntervalSeconds *= 2;
            } catch (final InterruptedException e) {
                // Interruption ends the wait as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the config event on success and empty for failures that are retried: timeouts, and
     * unexpected responses whose name is not in BAD_EVENTS. A BAD_EVENTS response is logged and
     * rethrown, which ends waitForConnectorConfig() and fetchDevices().
     */
    public Optional<Event> getConnectorConfig(final JsonObject body) {
        Log.info("retrieving_devices");
        try {
            return Optional.of(publishGetConnectorConfig(body));
        } catch (final UnexpectedResponseException e) {
            // Unrecoverable responses are rethrown instead of retried
            final Event response = e.getResponseEvent();
            if (BAD_EVENTS.contains(response.getName())) {
                Log.error("retrieving_devices_failed", JsonKeyValuePair.kv("event", response.getName()), JsonKeyValuePair.kv("body", response.getBody()));
                throw e;
            }
            Log.error(e, "retrying_retrieving_devices");
            return Optional.empty();
        } catch (final ResponseTimeoutException e) {
            Log.error(e, "retrying_retrieving_devices");
            return Optional.empty();
        }
    }

    private Event publishGetConnectorConfig(final JsonObject body) {
        // blockingGet() holds this thread until the CONNECTOR_CONFIG reply arrives or the call
        // errors.
        return eventService.publishForResponse(ProducedEventName.GET_CONNECTOR_CONFIG, ConsumedEventName.CONNECTOR_CONFIG, body)
                .blockingGet();
    }

    /**
     * Not cached: each call sends its own GET_DEVICE request and blocks for the DEVICE reply, and
     * no exception from it is caught here.
     */
    public DeviceSettings getDeviceSettings(final DeviceId deviceId) {
        final Event event = eventService.publishForResponse(ProducedEventName.GET_DEVICE, ConsumedEventName.DEVICE,
                JsonKeyValuePair.kv("deviceId", deviceId)).blockingGet();
        return DeviceSettings.fromEvent(event);
    }
}
