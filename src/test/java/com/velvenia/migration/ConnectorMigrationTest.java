/*
 * Runs the installed connector against CloudStandIn. The connector has only an old-style
 * config.json in its application folder and was installed with a null argument. It must send
 * MIGRATE.CONNECTOR carrying the old devices, then exit with code 0. By then the stored config
 * must hold the key pair placed under migration in the cloud data and the connectorId the
 * connector sent.
 */
package com.velvenia.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: an old install, with only the application folder's config.json, is migrated and exits.
 */
class ConnectorMigrationTest {
    static final Duration WAIT = Duration.ofSeconds(60);

    @Test
    void migratesAnOldInstallAndExits(@TempDir Path folder) throws Exception {
        // Returns the path of a cloud data file built for the temp folder and the given printer
        // URI, which the test then edits in place.
        Path data = CloudStandIn.exampleData(folder, "ipp://127.0.0.1:631/ipp/print");
        JsonObject cloudData = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        // The key id and key added here are the values the stored config is expected to hold after
        // migration.
        cloudData.add("migration", JsonParser.parseString("{\"apiKeyId\":\"migrated-key-id\",\"apiKey\":\"migrated-key\"}"));
        Files.writeString(data, cloudData.toString());

        ConnectorProcess.install(null);
        // The old config holds a key and one device, and old-device is the id the migration
        // request must carry.
        Files.writeString(ConnectorProcess.APPLICATION_FOLDER.resolve("config.json"),
                "{\"apiKey\":\"old-key\",\"devices\":[{\"deviceId\":\"old-device\",\"printerUri\":\"ipp://127.0.0.1:631/ipp/print\"}]}");

        // try-with-resources closes the connector before CloudStandIn, the reverse of the order
        // they were opened.
        try (CloudStandIn cloud = CloudStandIn.start(data, folder.resolve("uploads"));
             ConnectorProcess connector = ConnectorProcess.start(cloud.connectorEnvironment())) {
            JsonObject request = cloud.await("MIGRATE.CONNECTOR", WAIT);
            assertEquals("old-device", request.getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceId").getAsString());
            // Exit code 0 within the wait shows the connector stopped by itself after migrating
            // rather than staying up.
            assertEquals(0, connector.awaitExit(WAIT));

            JsonObject stored = JsonParser.parseString(Files.readString(ConnectorProcess.STORED_CONFIG)).getAsJsonObject();
            assertEquals("migrated-key-id", stored.get("apiKeyId").getAsString());
            assertEquals("migrated-key", stored.get("apiKey").getAsString());
            // The connectorId in the stored config must be the same one the connector sent in its
            // migration request.
            assertEquals(request.get("connectorId").getAsString(), stored.get("connectorId").getAsString());
        }
    }
}
