/*
 * A Guava idle service that describes physical devices on a background task. On startup it walks
 * the registry's devices and, for each one, looks up its default printer's capabilities, logs them
 * and publishes one UPDATE_DEVICE_CONFIG event per device id. Each event carries the printer name
 * and make-and-model. Failures are caught per device and per id, so one bad device or id does not
 * stop the rest. Shutdown sets the stopping flag and cancels the task. The flag ends the loop
 * before the next device and keeps errors raised after that point out of the log.
 */
package com.velvenia.startup;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.PrinterCapabilityRegistry;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.utils.ThreadUtils;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import static com.velvenia.utils.json.JsonKeyValuePair.fromStringStringMap;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static com.velvenia.utils.json.JsonKeyValuePair.kvDeviceIds;
import static com.velvenia.utils.json.JsonKeyValuePair.kvStrings;
import static com.velvenia.utils.json.JsonKeyValuePair.toJsonObject;

@Singleton
public class DeviceDescriptions extends AbstractIdleService
{
    private final DeviceRegistry deviceRegistry;
    private final EventService eventService;
    private final PrinterCapabilityRegistry capabilityRegistry;
    private CompletableFuture<Void> future;
    /**
     * volatile because shutDown writes it on a different thread from the background loop that
     * reads it.
     */
    private volatile boolean stopping = false;

    @Inject
    public DeviceDescriptions(DeviceRegistry deviceRegistry, EventService eventService, PrinterCapabilityRegistry capabilityRegistry)
    {
        this.deviceRegistry = deviceRegistry;
        this.eventService = eventService;
        this.capabilityRegistry = capabilityRegistry;
    }

    @Override
    protected void startUp() throws Exception
    {
        future = ThreadUtils.runAsync(this::updateDeviceDescriptions);
    }

    @Override
    protected void shutDown() throws Exception
    {
        stopping = true;
        future.cancel(true);
    }

    private void updateDeviceDescriptions()
    {
        // The device collection is read once when the task begins; this loop does not see devices
        // registered afterwards.
        Collection<PhysicalDevice> devices = deviceRegistry.getDevices().getPhysicalDevices();
        for (PhysicalDevice device : devices)
        {
            // Checked before each device, so a device already in progress finishes or fails before
            // the loop stops.
            if (stopping)
                break;
            updateDeviceDescription(device);
        }
    }

    private void updateDeviceDescription(PhysicalDevice device)
    {
        PrinterCapabilities capabilities;
        try
        {
            capabilities = capabilityRegistry.getPrinterCapabilities(device.getDefaultPrinter());
        }
        catch (Exception e)
        {
            // Once shutdown has begun, the failure is dropped without logging. Otherwise it is
            // logged with the device ids and the device is skipped.
            if (stopping)
                return;
            Log.error(e, "get_capabilities_failed", kvDeviceIds("deviceIds", device.getDeviceIds()));
            return;
        }

        // Capabilities are logged before publishing, so they appear even when publishing fails.
        logDeviceCapabilities(device, capabilities);

        try
        {
            updateDeviceDescription(device, capabilities);
        }
        catch (Exception e)
        {
            if (stopping)
                return;
            Log.error(e, "update_device_descriptions_failed", kvDeviceIds("deviceIds", device.getDeviceIds()));
        }
    }

    private void logDeviceCapabilities(PhysicalDevice device, PrinterCapabilities capabilities)
    {
        Log.info("device_capabilities",
                kvDeviceIds("deviceIds", device.getDeviceIds()),
                kv("printerUri", device.getPrinterUri()),
                kv("name", capabilities.name()),
                kv("makeAndModel", capabilities.makeAndModel()),
                kvStrings("supportedScaleModes",
                        capabilities.scalingModesSupported()
                                .stream()
                                .map(Enum::toString)
                                .collect(Collectors.toSet())),
                kv("attributes", fromStringStringMap(capabilities.attributes())));
    }

    /**
     * Example: a device with ids A and B gives two events with the same name and model, one with
     * deviceId A and one with deviceId B.
     */
    private void updateDeviceDescription(PhysicalDevice device, PrinterCapabilities capabilities)
    {
        JsonObject data = toJsonObject(
                kv("descriptions.local.name", capabilities.name()),
                kv("descriptions.local.model", capabilities.makeAndModel()));
        device.getDeviceIds().forEach(deviceId -> updateDeviceDescription(deviceId, data));
    }

    private void updateDeviceDescription(DeviceId deviceId, JsonObject data)
    {
        try
        {
            // Gson's deepCopy keeps the added deviceId out of the shared payload that the device's
            // other ids reuse.
            JsonObject body = data.deepCopy();
            body.addProperty("deviceId", deviceId.toString());
            eventService.publish(Event.builder()
                    .setName(ProducedEventName.UPDATE_DEVICE_CONFIG)
                    .setBody(body)
                    .build());
        }
        catch (Exception e)
        {
            // A failure for one id is logged here, and the remaining ids of the same device are
            // still published.
            Log.error(e, "update_device_description_failed", kv("deviceId", deviceId));
        }
    }
}
