/*
 * Starts the test IPP printer, then runs stubs/mdns/Advertise.java in a child JVM to announce it
 * over mDNS under a name and the printer's port. The connector is installed with a fixed id and
 * started against the cloud server, and an IPP discovery request must return the announced name
 * and the printer's address. The announcing process is destroyed in a finally block even when the
 * assertions fail, and the outer try closes the printer.
 */
package com.velvenia.probe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.TestPrinter;

import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 25 for IPP: a printer announced over mDNS is found. Multicast only works on loopback inside
 * a network namespace made for it, so this runs there on its own (see .ci/run and README).
 */
class IppDiscoveryTest {
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000008";

    @Test
    void findsAnAnnouncedIppPrinter(@TempDir Path folder) throws Exception {
        try (TestPrinter printer = TestPrinter.start(folder.resolve("spool"))) {
            int port = Integer.parseInt(printer.uri().replaceAll(".*:(\\d+)/.*", "$1"));
            // Runs the same java binary as the tests with the test classpath, launching the single
            // source file directly; its output and errors go to mdns.log.
            Process announcement = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "stubs/mdns/Advertise.java", "Announced Printer", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(folder.resolve("mdns.log").toFile()).start();
            // Writes the connector's id and keys before it is started below.
            ConnectorProcess.install("{\"connectorId\":\"" + CONNECTOR_ID + "\",\"apiKey\":\"key\",\"apiKeyId\":\"key-id\"}");
            try (CloudStandIn cloud = CloudStandIn.start(CloudStandIn.exampleData(folder, printer.uri()), folder.resolve("uploads"));
                 ConnectorProcess connector = ConnectorProcess.start(cloud.connectorEnvironment())) {
                // Waits until the connector reports its services started, so the discovery request
                // is not sent too early.
                connector.awaitLine("connector_services_started", Duration.ofSeconds(60));
                JsonObject body = JsonParser.parseString("{\"type\":\"printer\",\"protocol\":\"ipp\"}").getAsJsonObject();
                body.addProperty("connectorId", CONNECTOR_ID);
                cloud.emit("DISCOVER.LOCAL.DEVICES", body);
                String devices = cloud.await("LOCAL.DEVICES", Duration.ofSeconds(60)).getAsJsonArray("devices").toString();
                // The URI is matched with the printer's port and a trailing slash; the device list
                // is the failure message.
                assertTrue(devices.contains("Announced Printer") && devices.contains("ipp://127.0.0.1:" + port + "/"), devices);
            } finally {
                // destroy() only asks the process to end, so the wait of up to 10 seconds lets it
                // exit before the folder is removed.
                announcement.destroy();
                announcement.waitFor(10, TimeUnit.SECONDS);
            }
        }
    }
}
