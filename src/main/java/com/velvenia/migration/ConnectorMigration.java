/*
 * Migrates a connector that has no API key id yet. It reads the old config, assigns a fresh random
 * machine id, and publishes a migration event that lists the old devices, retrying until a success
 * response arrives. The API key id and key from the reply are stored through Environment, and then
 * the connector is restarted. migrateConnector fills the fields config, connectorId and machineId
 * before publishing, and the event builders read them, so each retry sends the same ids.
 */
package com.velvenia.migration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.config.OldConfig;
import com.velvenia.config.OldConfigOrException;
import com.velvenia.device.LogicalDevice;
import com.velvenia.environment.Environment;
import com.velvenia.event.Event;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;

import java.time.Duration;

import static com.velvenia.event.ConsumedEventName.CONNECTOR_MIGRATED;
import static com.velvenia.event.ProducedEventName.MIGRATE_CONNECTOR;
import static com.velvenia.logging.Log.info;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static java.util.UUID.randomUUID;

@Singleton
public class ConnectorMigration {

    @Inject
    private EventService eventService;

    @Inject
    private OldConfigOrException oldConfigOrException;

    private OldConfig config;
    private String connectorId;
    private String machineId;


    /**
     * A present API_KEY_ID marks the connector as already migrated, so only the leftover
     * application id is removed.
     */
    public void migrateIfNeeded() {
        if (Environment.API_KEY_ID.isEmpty()) {
            migrateConnector();
        } else {
            Environment.removeApplicationId();
            info("connector_already_migrated", kv("apiKeyId", Environment.API_KEY_ID.orElseThrow()));
        }
    }

    private void migrateConnector() {
        config = oldConfigOrException.getOldConfigOrThrow(
            "Failed to read config for migration. Shutting down."
        );

        connectorId = Environment.getApplicationId();
        machineId = randomUUID().toString();

        info("migrating_connector", kv("connectorId", connectorId), kv("machineId", machineId));

        // The event supplier rebuilds the event on every attempt, and the delay doubles with the
        // attempt index: i = 3 waits 1 << 3 = 8 seconds.
        Event response = eventService.publishUntilSuccessResponse(this::getMigrationEvent, i -> Duration.ofSeconds(1L << i));
        saveAndRestart(response);
    }

    private Event getMigrationEvent() {
        JsonObject body = Json.builder()
            .append("devices", getDeviceJson())
            .append("connectorId", connectorId)
            .append("machineId", machineId)
            .build();

        return Event.builder()
            .setName(MIGRATE_CONNECTOR)
            .setExpectedResponses(CONNECTOR_MIGRATED)
            .setBody(body)
            .build();
    }

    private void saveAndRestart(Event response) {
        info("migrated_successfully", kv("connectorId", connectorId), kv("machineId", machineId));
        // Saving comes before restarting so that the new API key id and key are stored first.
        saveValues(response);
        restartConnector();
    }

    private void saveValues(Event response) {
        String apiKeyId = response.get("apiKeyId", String.class);
        String apiKey = response.get("apiKey", String.class);

        Environment.updateValuesForMigration(machineId, connectorId, apiKeyId, apiKey);
    }

    private JsonArray getDeviceJson() {
        JsonArray printerArray = new JsonArray();
        // Each old device becomes one JSON object that holds its device id and printer URI as
        // strings.
        for (LogicalDevice device : config.devices) {
            printerArray.add(Json.builder()
                .append("deviceId", device.deviceId.toString())
                .append("printerUri", device.printerUri.toString()).build());
        }
        return printerArray;
    }

    private void restartConnector() {
        info("restarting_connector", kv("reason", "migration_complete"));
        Environment.restartConnector(0);
    }

}
