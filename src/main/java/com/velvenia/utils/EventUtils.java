/*
 * Checks on events: whether their deviceId belongs to a device in the registry, and whether their
 * connectorId matches this connector's configured id.
 */
package com.velvenia.utils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.environment.Environment;
import com.velvenia.event.Event;
import com.velvenia.json.exceptions.MissingPropertyException;

@Singleton
public final class EventUtils {

    private final DeviceRegistry deviceRegistry;

    @Inject
    public EventUtils(DeviceRegistry deviceRegistry) {
        this.deviceRegistry = deviceRegistry;
    }

    public boolean hasKnownDeviceId(Event event) {
        DeviceId deviceId;
        try {
            deviceId = event.get("deviceId", DeviceId.class);
        } catch (MissingPropertyException e) {
            return false;
        }
        return deviceRegistry.getDevices().getDeviceById(deviceId).isPresent();
    }

    public static boolean hasCurrentConnectorId(Event event) {
        // False when the event has no connectorId, when no connector id is configured, or when the
        // two differ.
        return event
                .getOptional("connectorId", String.class)
                .flatMap(id -> Environment.CONNECTOR_ID.map(id::equals))
                .orElse(false);
    }
}
