/*
 * Starts the IPP printer, eSCL and Kyocera scanners and a JQE server once for the class, with the
 * cloud's example data pointing at the printer. Every test sends its request through ask(), which
 * waits for the first message received after the request whose meta has replyTo, and then checks
 * that reply's name and body. The tests need no order, since each reads only replies that arrive
 * after its own request.
 */
package com.velvenia.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.Polling;
import com.velvenia.support.StandInServer;
import com.velvenia.support.TestFiles;
import com.velvenia.support.TestPrinter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 24 and the discovery of job 25 that needs no multicast: probes of printer and scanner URIs,
 * and JQE discovery with and without a server.
 */
class ProbeAndDiscoveryTest {
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000007";
    static final Duration WAIT = Duration.ofSeconds(60);

    @TempDir
    static Path folder;
    static TestPrinter printer;
    static StandInServer escl;
    static StandInServer kyocera;
    static StandInServer jqe;
    static CloudStandIn cloud;
    static ConnectorProcess connector;

    @BeforeAll
    static void start() throws Exception {
        Path page = folder.resolve("page.jpg");
        // The scanners serve this page image for their scans.
        Files.write(page, TestFiles.pageWithDarkTop());
        printer = TestPrinter.start(folder.resolve("spool"));
        escl = StandInServer.scanner(folder, "escl", page);
        kyocera = StandInServer.scanner(folder, "kyocera", page);
        jqe = StandInServer.envisionwareJqe(folder);
        cloud = CloudStandIn.start(CloudStandIn.exampleData(folder, printer.uri()), folder.resolve("uploads"));
        connector = ConnectorProcess.installAndStart(CONNECTOR_ID, cloud.connectorEnvironment());
    }

    @AfterAll
    static void stop() throws Exception {
        // Closed in reverse order of starting, connector first.
        connector.close();
        cloud.close();
        jqe.close();
        kyocera.close();
        escl.close();
        printer.close();
    }

    /**
     * Sends the request and returns the name and body of the reply that refers to it.
     */
    static JsonObject ask(String name, String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        request.addProperty("connectorId", CONNECTOR_ID);
        // Messages already received are skipped, so an earlier reply cannot be mistaken for this
        // one; only one request may be outstanding at once.
        int before = cloud.received().size();
        cloud.emit(name, request);
        // Waits up to 40 seconds for any reply carrying replyTo, then takes the first such message
        // below.
        Polling.until(Duration.ofSeconds(40), () -> cloud.received().stream().skip(before)
                .anyMatch(message -> message.getAsJsonObject("meta").has("replyTo")));
        JsonObject reply = cloud.received().stream().skip(before)
                .filter(message -> message.getAsJsonObject("meta").has("replyTo")).findFirst().orElseThrow();
        // Deep copy, so adding replyName leaves the recorded message unchanged.
        JsonObject answer = reply.getAsJsonObject("body").deepCopy();
        // replyName lets tests tell the normal reply from error replies such as EVENT.MALFORMED.
        answer.addProperty("replyName", CloudStandIn.nameOf(reply));
        return answer;
    }

    static JsonObject probe(String uri, String type) throws Exception {
        return ask("PROBE.CONNECTOR.URI", "{\"uri\":\"" + uri + "\",\"type\":\"" + type + "\"}");
    }

    @Test
    void probesPrintersAndScanners() throws Exception {
        JsonObject printerProbe = probe(printer.uri(), "printer");
        assertEquals("CONNECTOR.URI.PROBED", printerProbe.get("replyName").getAsString());
        assertEquals("FOUND", printerProbe.get("result").getAsString());
        assertEquals("Velvenia Test Printer", printerProbe.getAsJsonObject("details").get("makeAndModel").getAsString());
        // For eSCL only a non-empty make-and-model is required.
        assertTrue(probe("escl:http://127.0.0.1:" + escl.port() + "/eSCL/", "scanner").getAsJsonObject("details")
                .get("makeAndModel").getAsString().length() > 0);
        assertEquals("Stand-in Kyocera Scanner", probe("kyocera-kmscn:http://127.0.0.1:" + kyocera.port(), "scanner")
                .getAsJsonObject("details").get("makeAndModel").getAsString());
    }

    @Test
    void acceptsTheSelfSignedCertificatesOfDevicesOverTls() throws Exception {
        // The same printer over the ipps scheme must also be found.
        assertEquals("FOUND", probe(printer.uri().replace("ipp:", "ipps:"), "printer").get("result").getAsString());
        // The printer made its certificate on that first TLS connection; the scanner presents the same.
        Path keys = folder.resolve("ipp-keys");
        // The scanner is given the key and certificate the printer wrote under ipp-keys, so both
        // present the same certificate.
        try (StandInServer scanner = StandInServer.scanner(folder, "escl", folder.resolve("page.jpg"),
                "--tls-key", keys.resolve("localhost.key").toString(), "--tls-cert", keys.resolve("localhost.crt").toString())) {
            assertEquals("FOUND", probe("escl:https://127.0.0.1:" + scanner.port() + "/eSCL/", "scanner").get("result").getAsString());
        }
    }

    @Test
    void answersEveryOtherProbeAsTheCodeSays() throws Exception {
        // An unknown scheme is refused, a "fax" type and a URI with a space are malformed, and a
        // free port with no server is still probed but with result ERROR.
        assertEquals("OPERATION.UNSUCCESSFUL", probe("gopher://127.0.0.1/printer", "printer").get("replyName").getAsString());
        assertEquals("EVENT.MALFORMED", probe(printer.uri(), "fax").get("replyName").getAsString());
        assertEquals("EVENT.MALFORMED", probe("ipp://127.0.0.1:1/a b", "printer").get("replyName").getAsString());
        JsonObject unreachable = probe("ipp://127.0.0.1:" + CloudStandIn.freePort() + "/ipp/print", "printer");
        assertEquals("CONNECTOR.URI.PROBED", unreachable.get("replyName").getAsString());
        assertEquals("ERROR", unreachable.get("result").getAsString());
    }

    @Test
    void discoversTheJqeFamiliesWithAndWithoutAServer() throws Exception {
        // The first pass adds a serverUri field, the second leaves it out; both must list both
        // families with capabilities.
        for (String serverUri : new String[]{",\"serverUri\":\"envisionware-jqe:127.0.0.1\"", ""}) {
            JsonObject found = ask("DISCOVER.LOCAL.DEVICES", "{\"type\":\"printer\",\"protocol\":\"envisionware-jqe\"" + serverUri + "}");
            assertEquals("LOCAL.DEVICES", found.get("replyName").getAsString());
            String devices = found.getAsJsonArray("devices").toString();
            assertTrue(devices.contains("BW A4") && devices.contains("Colour A4") && devices.contains("capabilities"), devices);
        }
        // A scanner discovery over the ipp protocol is answered as malformed.
        assertEquals("EVENT.MALFORMED", ask("DISCOVER.LOCAL.DEVICES", "{\"type\":\"scanner\",\"protocol\":\"ipp\"}")
                .get("replyName").getAsString());
    }
}
