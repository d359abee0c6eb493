package com.velvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.TestPrinter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 and 3 to 10: one connector started as a user starts it, against the cloud stand-in and an
 * IPP printer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectorStartTest {
    /**
     * This is the id written into the install settings, and the claim, heartbeat, log and restart
     * checks all compare against it.
     */
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000001";
    /**
     * The tests expect the connector to ask for, and report status of, the device with this id.
     */
    static final String DEVICE_ID = "5f0c1a2e-7b3d-4c8e-9a01-000000000001";
    /**
     * This is the upper bound for each wait on the cloud or on connector output, unless a test
     * gives its own.
     */
    static final Duration WAIT = Duration.ofSeconds(60);

    /**
     * Because the field is static, JUnit creates one folder for the class, which holds the printer
     * spool and the cloud uploads.
     */
    @TempDir
    static Path folder;
    static TestPrinter printer;
    static CloudStandIn cloud;
    static ConnectorProcess connector;

    @BeforeAll
    static void start() throws Exception {
        printer = TestPrinter.start(folder.resolve("spool"));
        cloud = CloudStandIn.start(CloudStandIn.exampleData(folder, printer.uri()), folder.resolve("uploads"));
        // This runs before the process starts, so the connector starts with this connector id and
        // key.
        ConnectorProcess.install("{\"connectorId\":\"" + CONNECTOR_ID + "\",\"apiKey\":\"key\",\"apiKeyId\":\"key-id\"}");
        connector = ConnectorProcess.start(cloud.connectorEnvironment());
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes in the reverse of start order.
        connector.close();
        cloud.close();
        printer.close();
    }

    @Test
    @Order(1)
    void startsWithTokenClaimAndDevices() throws Exception {
        connector.awaitLine("connector_services_started", WAIT);
        assertTrue(cloud.log().stream().anyMatch(line -> line.contains("\"kind\":\"token\"")));
        // await blocks up to WAIT for a message of that kind whose JSON body passes the predicate,
        // and returns that body.
        cloud.await("CLAIM.CONNECTOR", body -> CONNECTOR_ID.equals(body.get("connectorId").getAsString()), WAIT);
        cloud.await("GET.CONNECTOR.CONFIG", WAIT);
        cloud.await("GET.DEVICE", body -> DEVICE_ID.equals(body.get("deviceId").getAsString()), WAIT);
    }

    @Test
    @Order(2)
    void publishesItsPublicKey() throws Exception {
        cloud.await("ADD.KEY", body -> "PUBLIC".equals(body.get("type").getAsString()), WAIT);
        cloud.await("UPDATE.CONNECTOR", body -> body.has("publicKeyId"), WAIT);
        // Any one file in the keys folder under the application folder is enough to pass.
        try (var keys = Files.list(ConnectorProcess.APPLICATION_FOLDER.resolve("keys"))) {
            assertTrue(keys.findAny().isPresent());
        }
    }

    @Test
    @Order(3)
    void describesItselfAndItsPrinter() throws Exception {
        // has looks for a member whose name literally contains the dots, so the update is expected
        // to carry the flattened path as a single key.
        cloud.await("UPDATE.CONNECTOR", body -> body.has("descriptions.local.connectorVersion"), WAIT);
        JsonObject description = cloud.await("UPDATE.DEVICE.CONFIG", WAIT);
        assertTrue(description.toString().contains("Velvenia Test Printer"), description.toString());
    }

    @Test
    @Order(4)
    void sendsHeartbeats() throws Exception {
        JsonObject heartbeat = cloud.await("CONNECTOR.HEARTBEAT", WAIT);
        assertEquals(CONNECTOR_ID, heartbeat.get("connectorId").getAsString());
        assertTrue(heartbeat.get("timestamp").getAsLong() > 0);
    }

    @Test
    @Order(5)
    void synchronizesTime() throws Exception {
        com.velvenia.support.Polling.until(WAIT, () -> cloud.log().stream().anyMatch(line -> line.contains("\"kind\":\"timesync\"")));
    }

    @Test
    @Order(6)
    void sendsLogRowsAndDeletesThem() throws Exception {
        JsonObject logs = cloud.await("REGISTER.CONNECTOR.LOGS.V2", WAIT);
        assertEquals(CONNECTOR_ID, logs.get("connectorId").getAsString());
        // The first sent line is serialized to JSON text so that it can be compared with the
        // stored rows.
        String sentLine = logs.getAsJsonArray("lines").get(0).toString();
        // The pause gives the connector a second to delete sent rows before the database is read.
        Thread.sleep(1000);
        try (var database = DriverManager.getConnection("jdbc:sqlite:" + ConnectorProcess.APPLICATION_FOLDER.resolve("database.db"));
             var rows = database.createStatement().executeQuery("SELECT json FROM log_entries_v2")) {
            while (rows.next()) {
                // Equality is on exact text, so this relies on the stored json column matching
                // Gson's serialization of the sent line.
                assertFalse(sentLine.equals(rows.getString("json")), "a sent row is still stored");
            }
        }
    }

    @Test
    @Order(7)
    void tracksThePrinterUntilItIsUnreachable() throws Exception {
        JsonObject status = cloud.await("UPDATE.DEVICE.STATUS", body -> DEVICE_ID.equals(body.get("deviceId").getAsString()), WAIT);
        assertEquals("ONLINE", status.getAsJsonObject("printer").get("status").getAsString());
        // Once the printer is closed it stops answering, and the next status is awaited for 90
        // seconds instead of WAIT.
        printer.close();
        cloud.await("UPDATE.DEVICE.STATUS", body -> body.toString().contains("UNREACHABLE"), Duration.ofSeconds(90));
    }

    @Test
    @Order(8)
    void logsMetricsAfterAMinute() throws Exception {
        // awaitLine returns the matching output line, which is expected to mention memory.
        assertTrue(connector.awaitLine("metrics", Duration.ofSeconds(90)).contains("memory"));
    }

    @Test
    @Order(9)
    void ignoresARestartForAnotherConnector() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("connectorId", "another-connector");
        cloud.emit("RESTART.CONNECTOR", body);
        // An absent reply can only be checked after a fixed wait, here three seconds.
        Thread.sleep(3000);
        assertTrue(cloud.received("RESTART.CONNECTOR.ACKNOWLEDGED").isEmpty());
    }

    @Test
    @Order(10)
    void acknowledgesARestartAndExits() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("connectorId", CONNECTOR_ID);
        cloud.emit("RESTART.CONNECTOR", body);
        cloud.await("RESTART.CONNECTOR.ACKNOWLEDGED", WAIT);
        // The connector is expected to exit with code 0 after acknowledging, and nothing runs
        // against it afterwards.
        assertEquals(0, connector.awaitExit(WAIT));
    }
}
