/*
 * Starts a local Microsoft login and Graph server and the cloud server, then runs the connector
 * with its Microsoft URLs pointed at the local one. Before the cloud starts, its example data
 * gains one device whose printer URI is a microsoft-up share, plus two documents for that device
 * printing two copies. The ordered tests share the connector, its token file and the messages the
 * cloud has received: printing fails before sign-in, a denied sign-in keeps no token, an approved
 * one saves it, printing then finishes with a token refresh, shares are discovered and sign-out
 * removes the token. Counts of UPDATE.CONNECTOR statuses build up across tests, so their order
 * matters.
 */
package com.velvenia.print.microsoftup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.Polling;
import com.velvenia.support.StandInServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 16: signing in to Microsoft's stand-in and printing on a Universal Print share.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UniversalPrintTest {
    /**
     * Used to install the connector and added to each message body that must name the connector.
     */
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000006";
    static final String DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000031";
    /**
     * Appears in the device's microsoft-up printer URI and must come back as the share of the
     * printed job.
     */
    static final String SHARE = "3b1f6c2a-0d4e-4a8b-9c11-000000000001";
    /**
     * Two document ids, one printed before sign-in and one after; print() also uses each as the
     * idempotency key, so the two submissions stay distinct.
     */
    static final String BEFORE_SIGN_IN = "9d6e3b1a-2c4f-4e5a-8b7c-000000000031";
    static final String SIGNED_IN = "9d6e3b1a-2c4f-4e5a-8b7c-000000000032";
    /**
     * Written by the connector after an approved sign-in; the tests check whether it exists after
     * each step.
     */
    static final Path TOKEN_FILE = ConnectorProcess.APPLICATION_FOLDER.resolve("microsoft_universal_print_token.json");
    static final Duration WAIT = Duration.ofSeconds(60);

    /**
     * Static and shared by all tests: holds the server log, received jobs, the edited cloud data
     * and uploads.
     */
    @TempDir
    static Path folder;
    static int microsoftPort;
    static StandInServer microsoft;
    static CloudStandIn cloud;
    static ConnectorProcess connector;

    @BeforeAll
    static void start() throws Exception {
        // The port is chosen first so both the server's arguments and the connector's Microsoft
        // URLs can name it.
        microsoftPort = CloudStandIn.freePort();
        // Tokens last 30 seconds here; the print test expects a successful refresh_token grant in
        // this server's log.
        microsoft = StandInServer.start(folder.resolve("microsoft.log"), microsoftPort, "stubs/microsoft/server.js",
                "--port", String.valueOf(microsoftPort), "--data", "stubs/microsoft/example-data.json",
                "--jobs", folder.resolve("jobs").toString(), "--token-seconds", "30");

        // The IPP printer URI in the example data points at a free port where nothing is started;
        // only the microsoft-up device is printed to in this class.
        Path data = CloudStandIn.exampleData(folder, "ipp://127.0.0.1:" + CloudStandIn.freePort() + "/ipp/print");
        JsonObject cloudData = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        // The device entry maps DEVICE to the microsoft-up URI of SHARE, which routes its jobs to
        // Universal Print.
        cloudData.getAsJsonObject("connectorConfig").getAsJsonArray("devices")
                .add(JsonParser.parseString("{\"deviceId\":\"" + DEVICE + "\",\"printerUri\":\"microsoft-up:" + SHARE + "\"}"));
        cloudData.getAsJsonObject("devices").add(DEVICE, JsonParser.parseString("{\"printer\":{\"defaults\":{\"mimeType\":\"application/pdf\"}}}"));
        JsonObject documents = cloudData.getAsJsonObject("documents");
        for (String documentId : new String[]{BEFORE_SIGN_IN, SIGNED_IN}) {
            // Each new document is a copy of the existing example document, moved to DEVICE and
            // set to two copies, which the print test reads back from the job configuration.
            JsonObject document = documents.getAsJsonObject("9d6e3b1a-2c4f-4e5a-8b7c-000000000001").deepCopy();
            document.addProperty("deviceId", DEVICE);
            document.getAsJsonObject("ticket").getAsJsonObject("print").add("copies", JsonParser.parseString("{\"copies\":2}"));
            documents.add(documentId, document);
        }
        // Written back before the cloud starts so it serves the edited data.
        Files.writeString(data, cloudData.toString());

        cloud = CloudStandIn.start(data, folder.resolve("uploads"));
        // Copied into a HashMap so the two Microsoft URLs can be added to the cloud's environment.
        Map<String, String> environment = new HashMap<>(cloud.connectorEnvironment());
        environment.put("MICROSOFT_LOGIN_URL", "http://127.0.0.1:" + microsoftPort);
        // Graph calls go to the same server under /v1.0, while login uses the server root.
        environment.put("MICROSOFT_GRAPH_URL", "http://127.0.0.1:" + microsoftPort + "/v1.0");
        connector = ConnectorProcess.installAndStart(CONNECTOR_ID, environment);
    }

    @AfterAll
    static void stop() throws Exception {
        // The connector stops first, before the servers it talks to.
        connector.close();
        cloud.close();
        microsoft.close();
    }

    static JsonObject print(String documentId, String state) throws Exception {
        // Emits SUBMIT.DOCUMENTS for one document and blocks up to WAIT for a
        // CHANGE.DOCUMENT.STATE naming that document and the given state, which it returns.
        cloud.emit("SUBMIT.DOCUMENTS", JsonParser.parseString("{\"deviceId\":\"" + DEVICE + "\",\"idempotencyKey\":\"" + documentId
                + "\",\"documentIds\":[\"" + documentId + "\"]}").getAsJsonObject());
        return cloud.await("CHANGE.DOCUMENT.STATE", change -> documentId.equals(change.get("documentId").getAsString())
                && state.equals(change.get("state").getAsString()), WAIT);
    }

    /**
     * Starts a sign-in and answers it as the stand-in's user; returns how many sign-ins were started.
     */
    static int signIn(String answer) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("connectorId", CONNECTOR_ID);
        // Counting INITIATED replies first lets the method pick out the reply to this request at
        // index started, even when earlier sign-ins left replies.
        int started = cloud.received("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.INITIATED").size();
        cloud.emit("INITIATE.MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION", body);
        Polling.until(WAIT, () -> cloud.received("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.INITIATED").size() > started);
        JsonObject initiated = cloud.received("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.INITIATED").get(started).getAsJsonObject("body");
        // The sign-in URL must lead to the local server, where the answer below is sent.
        assertTrue(initiated.get("url").getAsString().startsWith("http://127.0.0.1:" + microsoftPort));
        // Acts as the user: POSTs to /approve or /deny with the code from the initiated reply and
        // discards the response.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + microsoftPort + "/" + answer
                + "?code=" + initiated.get("code").getAsString())).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.discarding());
        return started + 1;
    }

    static long authenticationStatuses(boolean authenticated) throws Exception {
        // Counts UPDATE.CONNECTOR bodies whose isAuthenticatedToMicrosoftUniversalPrint equals the
        // flag; bodies without the field are skipped. The count covers every message since start,
        // so expected values depend on test order.
        return cloud.received("UPDATE.CONNECTOR").stream().map(message -> message.getAsJsonObject("body"))
                .filter(body -> body.has("isAuthenticatedToMicrosoftUniversalPrint")
                        && body.get("isAuthenticatedToMicrosoftUniversalPrint").getAsBoolean() == authenticated).count();
    }

    @Test
    @Order(1)
    void cannotPrintBeforeSigningIn() throws Exception {
        // Printing before any sign-in must end in ERROR, and the connector's output must name
        // NoAuthenticationException.
        print(BEFORE_SIGN_IN, "ERROR");
        assertTrue(connector.lines().stream().anyMatch(line -> line.contains("NoAuthenticationException")));
    }

    @Test
    @Order(2)
    void aDeniedSignInSavesNoToken() throws Exception {
        signIn("deny");
        // Waits for the decline to reach the connector's output before checking, once, for a
        // single unauthenticated status and no token file.
        connector.awaitLine("authorization_declined", WAIT);
        assertEquals(1, authenticationStatuses(false));
        assertFalse(Files.exists(TOKEN_FILE));
    }

    @Test
    @Order(3)
    void anApprovedSignInSavesTheToken() throws Exception {
        signIn("approve");
        // Polls because the authenticated status arrives some time after the approval is posted.
        Polling.until(WAIT, () -> authenticationStatuses(true) == 1);
        assertTrue(Files.exists(TOKEN_FILE));
    }

    @Test
    @Order(4)
    void printsOnTheShareUntilDoneRefreshingTheShortLivedToken() throws Exception {
        print(SIGNED_IN, "DONE");
        // The refresh must appear in the server's JSON log lines and have succeeded with status
        // 200.
        assertTrue(microsoft.log().stream().anyMatch(line -> line.contains("\"grant_type\":\"refresh_token\"") && line.contains("\"status\":200")));
        // The first log line of kind job is taken as the printed job, giving its share,
        // configuration and received file path.
        JsonObject job = JsonParser.parseString(microsoft.log().stream().filter(line -> line.contains("\"kind\":\"job\""))
                .findFirst().orElseThrow()).getAsJsonObject();
        assertEquals(SHARE, job.get("share").getAsString());
        assertEquals(2, job.getAsJsonObject("configuration").get("copies").getAsInt());
        // The file the share received must match example.pdf beside the example data byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(CloudStandIn.EXAMPLE_DATA.resolveSibling("example.pdf")),
                Files.readAllBytes(Path.of(job.get("file").getAsString())));
    }

    @Test
    @Order(5)
    void discoversTheShares() throws Exception {
        JsonObject body = JsonParser.parseString("{\"type\":\"printer\",\"protocol\":\"microsoft-up\"}").getAsJsonObject();
        body.addProperty("connectorId", CONNECTOR_ID);
        cloud.emit("DISCOVER.LOCAL.DEVICES", body);
        String devices = cloud.await("LOCAL.DEVICES", WAIT).getAsJsonArray("devices").toString();
        // The device list must contain the share URI, its name and capabilities; the list itself
        // is the failure message.
        assertTrue(devices.contains("microsoft-up:" + SHARE) && devices.contains("Office printer") && devices.contains("capabilities"), devices);
    }

    @Test
    @Order(6)
    void signsOut() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("connectorId", CONNECTOR_ID);
        cloud.emit("DELETE.MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION", body);
        // Waits for the deletion reply before checking the token file is gone and that
        // unauthenticated statuses now total three since start.
        cloud.await("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.DELETED", WAIT);
        assertFalse(Files.exists(TOKEN_FILE));
        assertEquals(3, authenticationStatuses(false));
    }
}
