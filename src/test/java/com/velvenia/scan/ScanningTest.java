/*
 * Starts the IPP printer, two eSCL scanners (one scanning two pages, one reporting an empty
 * feeder) and a Kyocera scanner, and adds three devices to the cloud's data, each pairing a
 * scanner with a printer URI and carrying its own scan settings. The ordered tests share the
 * connector and esclLock: the first test checks locking and ends by taking the lock used by later
 * eSCL scans. Each scan is a SCAN message followed by SCAN.NEXT.PAGES; tests then wait for a given
 * number of DONE job states and read the uploaded pages. The fifth test prints a COPY scan's kept
 * pages, and the last checks that scans are refused without the lock or with an empty feeder.
 */
package com.velvenia.scan;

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

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 19 to 23: device locks, scans on the eSCL and Kyocera stand-ins, and a copy printed on the
 * IPP printer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanningTest {
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000004";
    static final String ESCL_DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000011";
    static final String KYOCERA_DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000012";
    static final String EMPTY_FEEDER_DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000013";
    /**
     * Scans and uploads get 90 seconds at each wait.
     */
    static final Duration WAIT = Duration.ofSeconds(90);

    @TempDir
    static Path folder;
    static TestPrinter printer;
    static StandInServer escl;
    static StandInServer kyocera;
    static StandInServer emptyFeeder;
    static CloudStandIn cloud;
    static ConnectorProcess connector;
    /**
     * Null until the first test has run; the eSCL scans after it use this lock.
     */
    static String esclLock;

    @BeforeAll
    static void start() throws Exception {
        Path page = folder.resolve("page.jpg");
        // The dark band at the top lets the rotation test tell whether a page was turned.
        Files.write(page, TestFiles.pageWithDarkTop());

        printer = TestPrinter.start(folder.resolve("spool"));
        // Each request for pages yields two pages.
        escl = StandInServer.scanner(folder, "escl", page, "--pages", "2");
        kyocera = StandInServer.scanner(folder, "kyocera", page, "--pages", "2");
        // This scanner's feeder reports itself empty, which the last test expects to be refused.
        emptyFeeder = StandInServer.scanner(folder, "escl", page, "--adf-state", "ScannerAdfEmpty");

        Path data = CloudStandIn.exampleData(folder, printer.uri());
        JsonObject cloudData = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        var devices = cloudData.getAsJsonObject("connectorConfig").getAsJsonArray("devices");
        devices.add(device(ESCL_DEVICE, printer.uri(), "escl:http://127.0.0.1:" + escl.port() + "/eSCL/"));
        // The Kyocera and empty-feeder devices get printer URIs on free ports where nothing is
        // started; only the eSCL device prints.
        devices.add(device(KYOCERA_DEVICE, "ipp://127.0.0.1:" + CloudStandIn.freePort() + "/ipp/print", "kyocera-kmscn:http://127.0.0.1:" + kyocera.port()));
        devices.add(device(EMPTY_FEEDER_DEVICE, "ipp://127.0.0.1:" + CloudStandIn.freePort() + "/ipp/print", "escl:http://127.0.0.1:" + emptyFeeder.port() + "/eSCL/"));
        JsonObject settings = cloudData.getAsJsonObject("devices");
        // Only the eSCL flatbed is turned, by 180 degrees, and its feeder gives PDF; the other two
        // use JPEG with no turn.
        settings.add(ESCL_DEVICE, settings(180, "application/pdf"));
        settings.add(KYOCERA_DEVICE, settings(0, "image/jpeg"));
        settings.add(EMPTY_FEEDER_DEVICE, settings(0, "image/jpeg"));
        // Written back before the cloud starts so it serves the edited data.
        Files.writeString(data, cloudData.toString());

        cloud = CloudStandIn.start(data, folder.resolve("uploads"));
        connector = ConnectorProcess.installAndStart(CONNECTOR_ID, cloud.connectorEnvironment());
    }

    @AfterAll
    static void stop() throws Exception {
        connector.close();
        cloud.close();
        emptyFeeder.close();
        kyocera.close();
        escl.close();
        printer.close();
    }

    static JsonObject device(String deviceId, String printerUri, String scannerUri) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("printerUri", printerUri);
        device.addProperty("scannerUri", scannerUri);
        return device;
    }

    /**
     * The flatbed gives JPEG pages turned by the given degrees, the feeder pages in the given format.
     */
    static JsonObject settings(int flatbedRotation, String feederFormat) {
        // Each source configures only A4, the paper format every scan request here asks for.
        return JsonParser.parseString("{\"printer\":{\"defaults\":{\"mimeType\":\"application/pdf\"}},\"scanner\":{\"sources\":{"
                + "\"flatbed\":{\"fileFormat\":\"image/jpeg\",\"paperFormats\":{\"A4\":{\"clockwiseRotationDegrees\":" + flatbedRotation + "}}},"
                + "\"feeder\":{\"fileFormat\":\"" + feederFormat + "\",\"paperFormats\":{\"A4\":{\"clockwiseRotationDegrees\":0}}}}}}")
                .getAsJsonObject();
    }

    static JsonObject byId(String key, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        return body;
    }

    static String lock(String deviceId) throws Exception {
        // The DEVICE.LOCK count before emitting makes index before the reply to this request,
        // whose lockId is returned.
        int before = cloud.received("DEVICE.LOCK").size();
        cloud.emit("LOCK.DEVICE", byId("deviceId", deviceId));
        Polling.until(WAIT, () -> cloud.received("DEVICE.LOCK").size() > before);
        return cloud.received("DEVICE.LOCK").get(before).getAsJsonObject("body").get("lockId").getAsString();
    }

    /**
     * Registers a scan and asks for its next pages; returns the SCAN body.
     */
    static JsonObject scan(String deviceId, String type, String source, String lockId) throws Exception {
        // Fresh preview and paged-file ids for each scan; upload() uses them to find the uploaded
        // pages.
        JsonObject body = JsonParser.parseString("{\"type\":\"" + type + "\",\"domain\":\"test\",\"previewId\":\"" + UUID.randomUUID()
                + "\",\"pagedFileId\":\"" + UUID.randomUUID() + "\",\"scanOptions\":{\"resolutionDpi\":300,\"source\":\"" + source
                + "\",\"paperFormat\":\"A4\"}}").getAsJsonObject();
        String scanId = UUID.randomUUID().toString();
        body.addProperty("scanId", scanId);
        body.addProperty("deviceId", deviceId);
        cloud.emit("SCAN", body);
        // SCAN.NEXT.PAGES is only sent once the connector has made its folder for this scan.
        Polling.until(WAIT, () -> Files.isDirectory(ConnectorProcess.APPLICATION_FOLDER.resolve("scans").resolve(scanId)));
        nextPages(scanId, lockId);
        return body;
    }

    static void nextPages(String scanId, String lockId) throws Exception {
        JsonObject next = byId("scanId", scanId);
        next.addProperty("lockId", lockId);
        cloud.emit("SCAN.NEXT.PAGES", next);
    }

    static void awaitScanJobState(JsonObject scan, String state, int count) throws Exception {
        String scanId = scan.get("scanId").getAsString();
        // Waits for exactly count DONE updates for this scan; each request for pages here adds
        // one, and an overshoot never matches.
        Polling.until(WAIT, () -> cloud.received("UPDATE.SCAN.JOB.STATE").stream().map(message -> message.getAsJsonObject("body"))
                .filter(body -> scanId.equals(body.get("scanId").getAsString()) && state.equals(body.get("state").getAsString()))
                .count() == count);
    }

    static Path upload(JsonObject scan, String kind, int page) {
        // Any kind other than "files" is looked up by the preview id, giving
        // uploads/<kind>/<id>/pages/<page>.
        String id = scan.get(kind.equals("files") ? "pagedFileId" : "previewId").getAsString();
        return cloud.uploads().resolve(kind).resolve(id).resolve("pages").resolve(String.valueOf(page));
    }

    static int brightness(BufferedImage image, int x, int y) {
        // The lowest eight bits of the ARGB value are the blue channel, 0 to 255, used as the
        // brightness.
        return image.getRGB(x, y) & 0xff;
    }

    @Test
    @Order(1)
    void locksRenewsAndUnlocksADevice() throws Exception {
        String lockId = lock(ESCL_DEVICE);
        // get(0) is the lock from the first line, since this test runs first.
        JsonObject lock = cloud.received("DEVICE.LOCK").get(0).getAsJsonObject("body");
        assertTrue(lock.has("expiresAt"));

        // A second lock on a held device must be refused.
        cloud.emit("LOCK.DEVICE", byId("deviceId", ESCL_DEVICE));
        cloud.await("OPERATION.UNSUCCESSFUL", WAIT);

        // A renewal answers with another DEVICE.LOCK, bringing the total to two.
        cloud.emit("RENEW.DEVICE.LOCK", byId("lockId", lockId));
        Polling.until(WAIT, () -> cloud.received("DEVICE.LOCK").size() == 2);
        cloud.emit("UNLOCK.DEVICE", byId("lockId", lockId));
        assertEquals(lockId, cloud.await("DEVICE.UNLOCKED", WAIT).get("lockId").getAsString());
        // A fresh lock, kept for the later eSCL tests.
        esclLock = lock(ESCL_DEVICE);
    }

    @Test
    @Order(2)
    void scansJpegPagesTurnedAsTheSettingsSayAndNumbersTheNextOnes() throws Exception {
        JsonObject scan = scan(ESCL_DEVICE, "SCAN_TO_EMAIL", "FLATBED", esclLock);
        cloud.await("ADD.SCAN.JOB", WAIT);
        cloud.await("SCAN.NEXT.PAGES.ACCEPTED", WAIT);
        awaitScanJobState(scan, "DONE", 1);
        BufferedImage first = ImageIO.read(upload(scan, "files", 1).toFile());
        assertEquals(200, first.getWidth());
        // Turned by 180 degrees, the dark top ends up at the bottom: bright at y 20, dark at y
        // 280.
        assertTrue(brightness(first, 100, 20) > 200 && brightness(first, 100, 280) < 60, "the page is turned by 180 degrees");
        // Both pages of the two-page scan must be uploaded as files and as previews.
        assertTrue(Files.exists(upload(scan, "files", 2)) && Files.exists(upload(scan, "previews", 2)));
        cloud.await("SET.SCAN.PAGE.STATE", body -> body.get("pageNumber").getAsInt() == 2 && "DONE".equals(body.get("state").getAsString()), WAIT);

        // A second request continues the numbering, so its pages are 3 and 4; the wait is for page
        // 4.
        nextPages(scan.get("scanId").getAsString(), esclLock);
        awaitScanJobState(scan, "DONE", 2);
        Polling.until(WAIT, () -> Files.exists(upload(scan, "files", 4)));
    }

    @Test
    @Order(3)
    void takesThePagesOutOfAScannedPdf() throws Exception {
        // The eSCL feeder delivers PDF, from which the connector takes out the pages as images for
        // upload.
        JsonObject scan = scan(ESCL_DEVICE, "SCAN_TO_EMAIL", "FEEDER", esclLock);
        awaitScanJobState(scan, "DONE", 1);
        assertEquals(300, ImageIO.read(upload(scan, "files", 2).toFile()).getHeight());
    }

    @Test
    @Order(4)
    void scansOnAKyoceraScanner() throws Exception {
        // The Kyocera device needs its own lock, taken here.
        JsonObject scan = scan(KYOCERA_DEVICE, "SCAN_TO_EMAIL", "FLATBED", lock(KYOCERA_DEVICE));
        awaitScanJobState(scan, "DONE", 1);
        assertEquals(200, ImageIO.read(upload(scan, "files", 2).toFile()).getWidth());
    }

    @Test
    @Order(5)
    void printsACopyOfTheKeptPages() throws Exception {
        JsonObject scan = scan(ESCL_DEVICE, "COPY", "FLATBED", esclLock);
        awaitScanJobState(scan, "DONE", 1);
        String scanId = scan.get("scanId").getAsString();
        // A COPY scan leaves its two pages in the connector's folder for that scan.
        try (var pages = Files.list(ConnectorProcess.APPLICATION_FOLDER.resolve("scans").resolve(scanId))) {
            assertEquals(2, pages.count());
        }

        String documentId = UUID.randomUUID().toString();
        // One colour copy of pages 1 to 2 on A4; the scanId and lockId tie the document to the
        // kept pages of this scan.
        JsonObject document = JsonParser.parseString("{\"title\":\"copy\",\"ticket\":{\"print\":{\"color\":{\"type\":1},"
                + "\"duplex\":{\"type\":0},\"copies\":{\"copies\":1},\"page_range\":{\"interval\":[{\"start\":1,\"end\":2}]},"
                + "\"media_size\":{\"width_microns\":210000,\"height_microns\":297000}}}}").getAsJsonObject();
        document.addProperty("documentId", documentId);
        document.addProperty("deviceId", ESCL_DEVICE);
        document.addProperty("scanId", scanId);
        document.addProperty("lockId", esclLock);
        document.addProperty("createdAt", System.currentTimeMillis());
        cloud.emit("DOCUMENT", document);
        // Waits until the connector has cached the document before it is submitted.
        connector.awaitLine("caching_document", WAIT);
        JsonObject submit = byId("deviceId", ESCL_DEVICE);
        submit.addProperty("idempotencyKey", documentId);
        submit.add("documentIds", JsonParser.parseString("[\"" + documentId + "\"]"));
        cloud.emit("SUBMIT.DOCUMENTS", submit);
        cloud.await("CHANGE.DOCUMENT.STATE", body -> documentId.equals(body.get("documentId").getAsString())
                && "DONE".equals(body.get("state").getAsString()), WAIT);
        // The first PDF in the printer's spool must be the two-page copy.
        try (var printed = Files.list(printer.spool())) {
            Path copy = printed.filter(file -> file.toString().endsWith(".pdf")).findFirst().orElseThrow();
            try (var pdf = org.apache.pdfbox.pdmodel.PDDocument.load(copy.toFile())) {
                assertEquals(2, pdf.getNumberOfPages());
            }
        }
    }

    @Test
    @Order(6)
    void refusesPagesWithoutTheLockOrWithAnEmptyFeeder() throws Exception {
        // Refusals left by earlier tests are the baseline for the two expected here.
        int refusals = cloud.received("OPERATION.UNSUCCESSFUL").size();
        // A random lock id that no one holds must bring one more refusal.
        scan(ESCL_DEVICE, "SCAN_TO_EMAIL", "FLATBED", UUID.randomUUID().toString());
        Polling.until(WAIT, () -> cloud.received("OPERATION.UNSUCCESSFUL").size() == refusals + 1);
        // A valid lock on the empty-feeder device must still be refused, giving the second.
        scan(EMPTY_FEEDER_DEVICE, "SCAN_TO_EMAIL", "FEEDER", lock(EMPTY_FEEDER_DEVICE));
        Polling.until(WAIT, () -> cloud.received("OPERATION.UNSUCCESSFUL").size() == refusals + 2);
    }
}
