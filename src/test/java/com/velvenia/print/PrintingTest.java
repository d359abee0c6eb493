/*
 * Runs an end-to-end print flow. start brings up a TestPrinter with a spool folder, a local HTTP
 * server for one PDF, CloudStandIn with edited cloud data and an installed ConnectorProcess, and
 * stop closes them in reverse. The tests run in @Order sequence and share this state, so later
 * tests count printer jobs and received messages relative to earlier ones, and the restart test
 * replaces the connector field. Each test drives the connector by emitting events from the cloud
 * and waits for the CHANGE.DOCUMENT.STATE messages it sends back.
 */
package com.velvenia.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.Polling;
import com.velvenia.support.TestFiles;
import com.velvenia.support.TestPrinter;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 11 to 14: documents printed on an ippeveprinter as the cloud stand-in drives the connector.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PrintingTest {
    /**
     * These ids are keys into the cloud data. DEVICE, POSTSCRIPT_DEVICE, FILE, BY_URL and
     * POSTSCRIPT must already be in the example data, and printData adds the rest.
     */
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000002";
    static final String DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000001";
    static final String POSTSCRIPT_DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000002";
    static final String OFFLINE_DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000003";
    static final String FILE = "c3a1f0d2-6e4b-4f7a-9c5d-000000000001";
    static final String LONG_FILE = "c3a1f0d2-6e4b-4f7a-9c5d-000000000002";
    static final String TICKETED = "9d6e3b1a-2c4f-4e5a-8b7c-000000000001";
    static final String BY_URL = "9d6e3b1a-2c4f-4e5a-8b7c-000000000002";
    static final String POSTSCRIPT = "9d6e3b1a-2c4f-4e5a-8b7c-000000000003";
    static final String LONG = "9d6e3b1a-2c4f-4e5a-8b7c-000000000004";
    static final String EXPIRED = "9d6e3b1a-2c4f-4e5a-8b7c-000000000005";
    static final String MISSING_FILE = "9d6e3b1a-2c4f-4e5a-8b7c-000000000006";
    static final String OFFLINE = "9d6e3b1a-2c4f-4e5a-8b7c-000000000007";
    static final String RESUMED = "9d6e3b1a-2c4f-4e5a-8b7c-000000000008";
    /**
     * Upper bound for every await and poll below; reaching it fails the test.
     */
    static final Duration WAIT = Duration.ofSeconds(120);

    /**
     * JUnit fills this static folder once for the class, so the spool, uploads, cloud data and
     * long.pdf all share it across every test.
     */
    @TempDir
    static Path folder;
    static TestPrinter printer;
    static HttpServer fileServer;
    static CloudStandIn cloud;
    static ConnectorProcess connector;

    @BeforeAll
    static void start() throws Exception {
        printer = TestPrinter.start(folder.resolve("spool"));
        // Port 0 lets the system pick a free port. printData reads the actual port from
        // getAddress, so the server must exist before printData runs.
        fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] pdf = Files.readAllBytes(CloudStandIn.EXAMPLE_DATA.resolveSibling("example.pdf"));
        // Serves the example PDF bytes at a fixed path with their exact length, whatever the
        // request method or query.
        fileServer.createContext("/example.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        fileServer.start();
        // printData needs printer.uri() and the file server port, which is why the printer and
        // server start first.
        cloud = CloudStandIn.start(printData(), folder.resolve("uploads"));
        // Installs the connector under CONNECTOR_ID and starts it with CloudStandIn's connector
        // environment.
        connector = ConnectorProcess.installAndStart(CONNECTOR_ID, cloud.connectorEnvironment());
    }

    /**
     * The example data (with its PostScript device and documents) and a device on a printer that
     * is not there, and the documents of the tests below.
     */
    static Path printData() throws Exception {
        Path data = CloudStandIn.exampleData(folder, printer.uri());
        JsonObject cloudData = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        JsonArray devices = cloudData.getAsJsonObject("connectorConfig").getAsJsonArray("devices");
        // The offline device's URI uses a port that freePort reports as unused, so nothing answers
        // there. Reusing DEVICE's settings below means only reachability differs between the two
        // devices.
        devices.add(JsonParser.parseString("{\"deviceId\":\"" + OFFLINE_DEVICE + "\",\"printerUri\":\"ipp://127.0.0.1:"
                + CloudStandIn.freePort() + "/ipp/print\"}"));
        JsonObject settings = cloudData.getAsJsonObject("devices");
        settings.add(OFFLINE_DEVICE, settings.get(DEVICE));

        Path longPdf = folder.resolve("long.pdf");
        // 25 blank pages. LONG and RESUMED print this file, and the restart test expects it to
        // become 3 printer jobs, so it prints as several parts.
        Files.write(longPdf, TestFiles.blankPdf(25));
        cloudData.getAsJsonObject("files").addProperty(LONG_FILE, longPdf.toString());

        JsonObject documents = cloudData.getAsJsonObject("documents");
        // TICKETED overrides the defaults with colour type 1, duplex type 1, 2 copies and page 1
        // only. The second test expects these as monochrome, two-sided-long-edge, copies 2 and
        // page range 1-1.
        documents.add(TICKETED, document(DEVICE, "\"pdfFileId\":\"" + FILE + "\"",
                "\"color\":{\"type\":1},\"duplex\":{\"type\":1},\"copies\":{\"copies\":2},\"page_range\":{\"interval\":[{\"start\":1,\"end\":1}]}"));
        // BY_URL keeps its example fields and gains a url on the local file server.
        documents.getAsJsonObject(BY_URL).addProperty("url", "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/example.pdf");
        documents.add(LONG, document(DEVICE, "\"pdfFileId\":\"" + LONG_FILE + "\"", ""));
        documents.add(RESUMED, document(DEVICE, "\"pdfFileId\":\"" + LONG_FILE + "\"", ""));
        JsonObject expired = document(DEVICE, "\"pdfFileId\":\"" + FILE + "\"", "");
        // createdAt 0 is the earliest possible time, and the document must be reported as
        // DOCUMENT_EXPIRED.
        expired.addProperty("createdAt", 0);
        documents.add(EXPIRED, expired);
        // A file id that is not in files, which must end in DOWNLOAD_ERROR.
        documents.add(MISSING_FILE, document(DEVICE, "\"pdfFileId\":\"00000000-0000-4000-8000-000000000000\"", ""));
        documents.add(OFFLINE, document(OFFLINE_DEVICE, "\"pdfFileId\":\"" + FILE + "\"", ""));
        // Writes the edited data back to the same file before CloudStandIn is started with it.
        Files.writeString(data, cloudData.toString());
        return data;
    }

    /**
     * Builds a document for a device and a file source. Its print ticket defaults to colour type
     * 1, duplex type 0, one copy, no page ranges and 210 by 297 mm in microns. A non-empty ticket
     * string is spliced in after the defaults with the same keys, and the second test relies on
     * its later values being the ones kept.
     */
    static JsonObject document(String deviceId, String source, String ticket) {
        String print = "{\"color\":{\"type\":1},\"duplex\":{\"type\":0},\"copies\":{\"copies\":1},"
                + "\"page_range\":{\"interval\":[]}," + (ticket.isEmpty() ? "" : ticket + ",")
                + "\"media_size\":{\"width_microns\":210000,\"height_microns\":297000}}";
        JsonObject ticketJson = new JsonObject();
        JsonObject printJson = JsonParser.parseString(print).getAsJsonObject();
        ticketJson.add("print", printJson);
        JsonObject document = JsonParser.parseString("{\"deviceId\":\"" + deviceId + "\",\"title\":\"test\"," + source + "}").getAsJsonObject();
        document.add("ticket", ticketJson);
        return document;
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes in the reverse order of start: the connector before the cloud it talks to, and
        // the printer last.
        connector.close();
        cloud.close();
        fileServer.stop(0);
        printer.close();
    }

    /**
     * Emits SUBMIT.DOCUMENTS from the cloud. The third test resends an earlier idempotencyKey and
     * expects no new printer jobs.
     */
    static void submit(String deviceId, String idempotencyKey, String... documentIds) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("deviceId", deviceId);
        body.addProperty("idempotencyKey", idempotencyKey);
        JsonArray ids = new JsonArray();
        for (String id : documentIds) {
            ids.add(id);
        }
        body.add("documentIds", ids);
        cloud.emit("SUBMIT.DOCUMENTS", body);
    }

    /**
     * Blocks until a CHANGE.DOCUMENT.STATE body names this document and state, or fails after
     * WAIT. It returns that body so callers can read stateReason.
     */
    static JsonObject awaitState(String documentId, String state) throws Exception {
        return cloud.await("CHANGE.DOCUMENT.STATE", body -> documentId.equals(body.get("documentId").getAsString())
                && state.equals(body.get("state").getAsString()), WAIT);
    }

    /**
     * Lists every state received so far for the document, in the order received returns them. It
     * reads the whole received log, so states from earlier tests count too.
     */
    static List<String> states(String documentId) throws Exception {
        return cloud.received("CHANGE.DOCUMENT.STATE").stream().map(message -> message.getAsJsonObject("body"))
                .filter(body -> documentId.equals(body.get("documentId").getAsString()))
                .map(body -> body.get("state").getAsString()).toList();
    }

    /**
     * Counts spool files by extension. Each call lists the folder anew, and try closes the
     * directory stream.
     */
    static long spooled(String extension) throws Exception {
        try (var files = Files.list(printer.spool())) {
            return files.filter(file -> file.toString().endsWith(extension)).count();
        }
    }

    @Test
    @Order(1)
    void prefetchesTheFileOfADocument() throws Exception {
        // Sends a DOCUMENT event made of TICKETED's fields plus its id and a current createdAt.
        // The test passes once the CloudStandIn log shows a request for FILE's PDF, meaning the
        // connector fetched the file before any submission.
        JsonObject body = JsonParser.parseString(Files.readString(folder.resolve("cloud-data.json")))
                .getAsJsonObject().getAsJsonObject("documents").getAsJsonObject(TICKETED).deepCopy();
        body.addProperty("documentId", TICKETED);
        body.addProperty("createdAt", System.currentTimeMillis());
        cloud.emit("DOCUMENT", body);
        Polling.until(WAIT, () -> cloud.log().stream().anyMatch(line -> line.contains("/files/pdf/" + FILE)));
    }

    @Test
    @Order(2)
    void printsADocumentByFileIdAndOneByUrlWithTheirTickets() throws Exception {
        submit(DEVICE, "submit-1", TICKETED, BY_URL);
        // The submission is acknowledged before any state is awaited.
        cloud.await("DOCUMENTS.SUBMITTED", WAIT);
        awaitState(TICKETED, "DONE");
        awaitState(BY_URL, "DONE");
        // Each document must pass through exactly these three states in this order, with no
        // repeats and no errors.
        assertEquals(List.of("QUEUED", "IN_PROGRESS", "DONE"), states(TICKETED));
        assertEquals(List.of("QUEUED", "IN_PROGRESS", "DONE"), states(BY_URL));

        List<Map<String, String>> jobs = printer.jobs();
        // Two printer jobs in total. TICKETED is one job even with two copies, which reach the
        // printer as the copies attribute.
        assertEquals(2, jobs.size());
        // The first job must be TICKETED, which was listed first in the submission.
        Map<String, String> ticketed = jobs.get(0);
        assertEquals("2", ticketed.get("copies"));
        assertEquals("two-sided-long-edge", ticketed.get("sides"));
        assertEquals("monochrome", ticketed.get("print-color-mode"));
        // 210000 microns must appear as 21000, the hundredths of a millimetre IPP media-col uses.
        // The message argument shows the whole value if the check fails.
        assertTrue(ticketed.get("media-col").contains("x-dimension=21000") && ticketed.get("media-col").contains("y-dimension=29700"),
                ticketed.get("media-col"));
        assertEquals("1-1", ticketed.get("page-ranges"));
        // Both documents reached the spool as PDF files.
        assertEquals(2, spooled(".pdf"));
    }

    @Test
    @Order(3)
    void printsARepeatedSubmissionOnce() throws Exception {
        // Same idempotencyKey submit-1 and the same ids. The connector must acknowledge again,
        // giving a second DOCUMENTS.SUBMITTED, but must print nothing new.
        submit(DEVICE, "submit-1", TICKETED, BY_URL);
        Polling.until(WAIT, () -> cloud.received("DOCUMENTS.SUBMITTED").size() == 2);
        // A fixed 3-second pause gives a duplicate print time to appear before the job count is
        // checked, since there is no event to wait on for something that must not happen.
        Thread.sleep(3000);
        assertEquals(2, printer.jobs().size());
    }

    @Test
    @Order(4)
    void convertsToPostScriptForAPostScriptDevice() throws Exception {
        submit(POSTSCRIPT_DEVICE, "submit-2", POSTSCRIPT);
        awaitState(POSTSCRIPT, "DONE");
        try (var files = Files.list(printer.spool())) {
            // The PostScript output is found by its .ps extension in the spool and must open with
            // the %!PS header of PostScript files.
            Path postScript = files.filter(file -> file.toString().endsWith(".ps")).findFirst().orElseThrow();
            assertTrue(Files.readString(postScript).startsWith("%!PS"));
        }
    }

    @Test
    @Order(5)
    void abortsTheRemainingPartsOfADocument() throws Exception {
        // Jobs are counted relative to what the earlier tests left on the printer.
        int jobsBefore = printer.jobs().size();
        submit(DEVICE, "submit-3", LONG);
        // The first wait can be met by any print_job_submitted line. The poll then requires a line
        // that names LONG, meaning its first part has reached the printer.
        connector.awaitLine("print_job_submitted", WAIT);
        Polling.until(WAIT, () -> connector.lines().stream().anyMatch(line -> line.contains("print_job_submitted") && line.contains(LONG)));
        JsonObject abort = new JsonObject();
        abort.addProperty("documentId", LONG);
        // Aborting after that first part leaves exactly one new printer job, and the document must
        // end ABORTED.
        cloud.emit("ABORT.DOCUMENT", abort);
        awaitState(LONG, "ABORTED");
        assertEquals(jobsBefore + 1, printer.jobs().size());
    }

    @Test
    @Order(6)
    void reportsWhyADocumentCanNotBePrinted() throws Exception {
        submit(DEVICE, "submit-4", EXPIRED);
        // Each document fails for a different reason: its age, a file the cloud does not have, and
        // a printer that does not answer.
        assertEquals("DOCUMENT_EXPIRED", awaitState(EXPIRED, "ERROR").get("stateReason").getAsString());
        submit(DEVICE, "submit-5", MISSING_FILE);
        assertEquals("DOWNLOAD_ERROR", awaitState(MISSING_FILE, "ERROR").get("stateReason").getAsString());
        submit(OFFLINE_DEVICE, "submit-6", OFFLINE);
        assertEquals("PRINTER_OFFLINE", awaitState(OFFLINE, "ERROR").get("stateReason").getAsString());
    }

    @Test
    @Order(7)
    void resumesAfterARestartWithoutPrintingAPartTwice() throws Exception {
        int jobsBefore = printer.jobs().size();
        submit(DEVICE, "submit-7", RESUMED);
        Polling.until(WAIT, () -> connector.lines().stream().anyMatch(line -> line.contains("print_job_submitted") && line.contains(RESUMED)));
        // Closes the connector once a part of RESUMED is at the printer, then starts a new process
        // with the same environment. Storing it in the static field lets stop close it.
        connector.close();
        connector = ConnectorProcess.start(cloud.connectorEnvironment());
        awaitState(RESUMED, "DONE");
        // 3 jobs for the 25-page file across both processes, so the part submitted before the
        // restart is not sent again.
        assertEquals(jobsBefore + 3, printer.jobs().size());
    }
}
