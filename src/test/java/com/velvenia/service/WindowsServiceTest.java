/*
 * Runs WindowsServiceHost in a child JVM and checks that a line written to its standard input
 * stops the connector and that the process then exits with status 0. One case waits until the
 * services have started against a running CloudStandIn. The other points every URL at a port
 * nothing listens on, so the stop arrives while the connector is still claiming. Each case first
 * rewrites the stored identity through ConnectorProcess.install.
 */
package com.velvenia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 18: the Windows service host starts the connector through WindowsService and stops it.
 */
class WindowsServiceTest {
    /**
     * Upper bound for each wait on output or exit, so a stuck host fails the test instead of
     * hanging it.
     */
    static final Duration WAIT = Duration.ofSeconds(60);

    @Test
    void startsAndStopsTheConnector(@TempDir Path folder) throws Exception {
        ConnectorProcess.install("{\"connectorId\":\"c0ffee00-0000-4000-8000-000000000003\",\"apiKey\":\"key\",\"apiKeyId\":\"key-id\"}");
        try (CloudStandIn cloud = CloudStandIn.start(CloudStandIn.exampleData(folder, "ipp://127.0.0.1:631/ipp/print"), folder.resolve("uploads"));
             ConnectorProcess host = ConnectorProcess.start(WindowsServiceHost.class.getName(), cloud.connectorEnvironment())) {
            // The stop is sent only after this text has appeared in the host's output, so it
            // reaches a service that is already running.
            host.awaitLine("connector_services_started", WAIT);
            host.sendLine("stop");
            host.awaitLine("connector_stopped", WAIT);
            assertEquals(0, host.awaitExit(WAIT));
        }
    }

    @Test
    void stopsTheConnectorWhileItIsStillClaiming() throws Exception {
        ConnectorProcess.install("{\"connectorId\":\"c0ffee00-0000-4000-8000-000000000003\",\"apiKey\":\"key\",\"apiKeyId\":\"key-id\"}");
        // freePort closes its socket before returning, so nothing answers on this port and the
        // connector stays in its claiming step.
        String noCloud = "http://localhost:" + CloudStandIn.freePort();
        try (ConnectorProcess host = ConnectorProcess.start(WindowsServiceHost.class.getName(), Map.of("WEBSOCKET_URL", noCloud,
                "FILES_URL", noCloud, "AUTH_URL", noCloud + "/auth/v2/oauth/token", "PREVIEWS_URL", noCloud + "/previews"))) {
            // Stopping here exercises the stop before the services have started, unlike the first
            // case.
            host.awaitLine("claiming_connector", WAIT);
            host.sendLine("stop");
            host.awaitLine("connector_stopped", WAIT);
            assertEquals(0, host.awaitExit(WAIT));
        }
    }
}
