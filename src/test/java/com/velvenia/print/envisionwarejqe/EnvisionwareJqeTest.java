/*
 * Prints through a connector device whose printer URI has the envisionware-jqe scheme, served by
 * StandInServer. It checks price sync, job delivery and refusals. start adds the device with a
 * families table keyed by paper size, colour type and duplex mode, a sensitive-data entry holding
 * the user id, a 101-page PDF and four documents. All tests share one connector and one JQE log,
 * so the refusal test compares job counts before and after instead of expecting a fixed number.
 */
package com.velvenia.print.envisionwarejqe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvenia.support.CloudStandIn;
import com.velvenia.support.ConnectorProcess;
import com.velvenia.support.Polling;
import com.velvenia.support.StandInServer;
import com.velvenia.support.TestFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: printing through the EnvisionWare JQE stand-in, and its price sync.
 */
class EnvisionwareJqeTest {
    /**
     * Ids as keys into the cloud data. FILE comes from the example data, and the others are added
     * in start.
     */
    static final String CONNECTOR_ID = "c0ffee00-0000-4000-8000-000000000005";
    static final String DEVICE = "5f0c1a2e-7b3d-4c8e-9a01-000000000021";
    static final String FILE = "c3a1f0d2-6e4b-4f7a-9c5d-000000000001";
    static final String LONG_FILE = "c3a1f0d2-6e4b-4f7a-9c5d-000000000021";
    static final String TWO_COPIES = "9d6e3b1a-2c4f-4e5a-8b7c-000000000021";
    static final String COLOUR_DUPLEX = "9d6e3b1a-2c4f-4e5a-8b7c-000000000022";
    static final String TOO_MANY_PAGES = "9d6e3b1a-2c4f-4e5a-8b7c-000000000023";
    static final String NO_USER = "9d6e3b1a-2c4f-4e5a-8b7c-000000000024";
    static final Duration WAIT = Duration.ofSeconds(90);

    @TempDir
    static Path folder;
    static StandInServer jqe;
    static CloudStandIn cloud;
    static ConnectorProcess connector;

    @BeforeAll
    static void start() throws Exception {
        jqe = StandInServer.envisionwareJqe(folder);

        // The example data's own printer URI uses an unused port, so nothing answers for its
        // devices. Only the JQE device added below is exercised.
        Path data = CloudStandIn.exampleData(folder, "ipp://127.0.0.1:" + CloudStandIn.freePort() + "/ipp/print");
        JsonObject cloudData = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        cloudData.getAsJsonObject("connectorConfig").getAsJsonArray("devices")
                .add(JsonParser.parseString("{\"deviceId\":\"" + DEVICE + "\",\"printerUri\":\"envisionware-jqe:127.0.0.1\"}"));
        // Families map A4, then colour type, then duplex mode to a JQE family name. STANDARD_COLOR
        // has no DUPLEX_LONG_EDGE entry, so a colour two-sided ticket finds no family.
        cloudData.getAsJsonObject("devices").add(DEVICE, JsonParser.parseString(
                "{\"printer\":{\"defaults\":{\"mimeType\":\"application/pdf\"},\"envisionWareLptOnePrinterFamilies\":{\"A4\":{"
                        + "\"STANDARD_MONOCHROME\":{\"DUPLEX_NONE\":\"BW A4\",\"DUPLEX_LONG_EDGE\":\"BW A4\"},"
                        + "\"STANDARD_COLOR\":{\"DUPLEX_NONE\":\"Colour A4\"}}}}}"));
        // user-data-1 is the id the print helper sends as envisionwareUserIdSensitiveDataId. The
        // connector fetches it through GET.SENSITIVE.DATA, and 12345 must reach the JQE job as its
        // user.
        cloudData.add("sensitiveData", JsonParser.parseString("{\"user-data-1\":\"12345\"}"));

        Path longPdf = folder.resolve("long.pdf");
        // 101 blank pages, which the test expects the JQE side to refuse with the maximum-units
        // message.
        Files.write(longPdf, TestFiles.blankPdf(101));
        cloudData.getAsJsonObject("files").addProperty(LONG_FILE, longPdf.toString());
        JsonObject documents = cloudData.getAsJsonObject("documents");
        // Arguments are file, colour type, duplex type and copies. TWO_COPIES prints as BW A4 with
        // two copies, and NO_USER differs from it only in duplex and copies.
        documents.add(TWO_COPIES, document(FILE, 1, 1, 2));
        documents.add(COLOUR_DUPLEX, document(FILE, 0, 1, 1));
        documents.add(TOO_MANY_PAGES, document(LONG_FILE, 0, 0, 1));
        documents.add(NO_USER, document(FILE, 1, 0, 1));
        Files.writeString(data, cloudData.toString());

        cloud = CloudStandIn.start(data, folder.resolve("uploads"));
        connector = ConnectorProcess.installAndStart(CONNECTOR_ID, cloud.connectorEnvironment());
    }

    @AfterAll
    static void stop() throws Exception {
        connector.close();
        cloud.close();
        jqe.close();
    }

    static JsonObject document(String fileId, int colorType, int duplexType, int copies) {
        return JsonParser.parseString("{\"deviceId\":\"" + DEVICE + "\",\"title\":\"jqe test\",\"pdfFileId\":\"" + fileId
                + "\",\"ticket\":{\"print\":{\"color\":{\"type\":" + colorType + "},\"duplex\":{\"type\":" + duplexType
                + "},\"copies\":{\"copies\":" + copies + "},\"page_range\":{\"interval\":[]},"
                + "\"media_size\":{\"width_microns\":210000,\"height_microns\":297000}}}}").getAsJsonObject();
    }

    /**
     * Submits one document, using its id as the idempotency key. It adds the sensitive-data
     * reference only when withUser is set, then waits for the given state.
     */
    static JsonObject print(String documentId, boolean withUser, String state) throws Exception {
        JsonObject body = JsonParser.parseString("{\"deviceId\":\"" + DEVICE + "\",\"idempotencyKey\":\"" + documentId
                + "\",\"documentIds\":[\"" + documentId + "\"]}").getAsJsonObject();
        if (withUser) {
            body.addProperty("envisionwareUserIdSensitiveDataId", "user-data-1");
        }
        cloud.emit("SUBMIT.DOCUMENTS", body);
        return cloud.await("CHANGE.DOCUMENT.STATE", change -> documentId.equals(change.get("documentId").getAsString())
                && state.equals(change.get("state").getAsString()), WAIT);
    }

    @Test
    void syncsThePricesOfTheFamilies() throws Exception {
        // Waits for the UPDATE.DEVICE.CONFIG whose body has the colour price key. The key names
        // the size as 297000x210000, the larger dimension first.
        JsonObject prices = cloud.await("UPDATE.DEVICE.CONFIG", body -> body.has("printer.prices.297000x210000.STANDARD_COLOR.pricePerPage"), WAIT);
        assertEquals(10, prices.get("printer.prices.297000x210000.STANDARD_MONOCHROME.pricePerPage").getAsInt());
        assertEquals(50, prices.get("printer.prices.297000x210000.STANDARD_COLOR.pricePerPage").getAsInt());
    }

    @Test
    void deliversAJobForTheUserWithItsCopiesInTheDocument() throws Exception {
        // A delivered document ends in DELIVERED_TO_THIRD_PARTY rather than DONE.
        print(TWO_COPIES, true, "DELIVERED_TO_THIRD_PARTY");
        // The connector must have asked the cloud for the user's sensitive data during this print.
        cloud.await("GET.SENSITIVE.DATA", WAIT);
        // Takes the first job line in the JQE log. The refusal test asserts it adds no job lines,
        // so this line belongs to this test whatever order the two run in.
        JsonObject job = JsonParser.parseString(jqe.log().stream().filter(line -> line.contains("\"kind\":\"job\""))
                .findFirst().orElseThrow()).getAsJsonObject();
        assertEquals("12345", job.get("user").getAsString());
        assertEquals("BW A4", job.get("family").getAsString());
        // Two-sided copies of a one-page document: a blank back keeps the second copy on its own sheet.
        assertEquals(3, job.get("pages").getAsInt());
        // 30 is 3 pages at the monochrome price of 10 synced above.
        assertEquals(30, job.get("price").getAsInt());
        // The uploaded PDF the job names must itself have those 3 pages, so the blank back is in
        // the file and not only in the count.
        try (PDDocument uploaded = PDDocument.load(Path.of(job.get("file").getAsString()).toFile())) {
            assertEquals(3, uploaded.getNumberOfPages());
        }
    }

    @Test
    void refusesWithoutAFamilyAboveTheMaximumUnitsAndWithoutAUser() throws Exception {
        // Counts the jobs already logged, so the last check shows that none of the three refusals
        // reached the JQE server.
        long jobs = jqe.log().stream().filter(line -> line.contains("\"kind\":\"job\"")).count();
        assertEquals("DOCUMENT_UNPRINTABLE", print(COLOUR_DUPLEX, true, "ERROR").get("stateReason").getAsString());
        print(TOO_MANY_PAGES, true, "ERROR");
        // This refusal's stateReason is not checked. Instead, the connector's output must contain
        // the maximum-units message.
        Polling.until(WAIT, () -> connector.lines().stream().anyMatch(line -> line.contains("Maximum number of units exceeded")));
        // Without envisionwareUserIdSensitiveDataId the document must also end in ERROR.
        print(NO_USER, false, "ERROR");
        assertEquals(jobs, jqe.log().stream().filter(line -> line.contains("\"kind\":\"job\"")).count());
    }
}
