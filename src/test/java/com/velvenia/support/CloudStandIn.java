/*
 * Runs the Node cloud server script as a child process on a free local port and gives tests an
 * HTTP client onto it. start launches it with a data file and an uploads folder, writes its merged
 * output to cloud.log beside the uploads folder, and returns only once /received answers. Tests
 * point the connector at it with connectorEnvironment, push events through emit, and read what the
 * connector sent through received and await. Those two poll /received and match messages by their
 * meta name. close destroys the process without waiting for it.
 */
package com.velvenia.support;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The cloud stand-in of stubs/cloud, run as a child process on a free port for one test class.
 */
public final class CloudStandIn implements AutoCloseable {
    private static final Gson GSON = new Gson();
    public static final Path EXAMPLE_DATA = Path.of("stubs/cloud/example-data.json");
    /**
     * One client, pinned to HTTP/1.1, carries every request that send makes.
     */
    private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final Process process;
    private final int port;
    private final Path uploads;

    private CloudStandIn(Process process, int port, Path uploads) {
        this.process = process;
        this.port = port;
        this.uploads = uploads;
    }

    public static CloudStandIn start(Path dataFile, Path uploads) throws Exception {
        int port = freePort();
        Process process = new ProcessBuilder("node", "stubs/cloud/server.js", "--port", String.valueOf(port),
                "--data", dataFile.toString(), "--uploads", uploads.toString())
                .redirectErrorStream(true)
                .redirectOutput(uploads.resolveSibling("cloud.log").toFile())
                .start();
        CloudStandIn cloud = new CloudStandIn(process, port, uploads);
        // received() throws IOException while the connection is refused or the status is not 200,
        // so this retries every 200 ms. Polling.until throws AssertionError if the server has not
        // answered within 20 seconds.
        Polling.until(Duration.ofSeconds(20), () -> {
            try {
                cloud.received();
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return cloud;
    }

    /**
     * The example data file of stubs/cloud with its IPP devices only, their printer replaced by
     * the given one and their scanner left out.
     */
    public static Path exampleData(Path folder, String printerUri) throws IOException {
        JsonObject data = GSON.fromJson(Files.readString(EXAMPLE_DATA), JsonObject.class);
        JsonArray devices = data.getAsJsonObject("connectorConfig").getAsJsonArray("devices");
        // asList is a live view of the Gson array, so removeIf drops devices from the JSON itself.
        // Only devices whose printerUri starts with "ipp:" are kept.
        devices.asList().removeIf(device -> !device.getAsJsonObject().get("printerUri").getAsString().startsWith("ipp:"));
        for (JsonElement device : devices) {
            device.getAsJsonObject().addProperty("printerUri", printerUri);
            device.getAsJsonObject().remove("scannerUri");
        }
        JsonObject files = data.getAsJsonObject("files");
        // Each file entry maps an id to a path relative to the example data file. It is rewritten
        // as an absolute path beside EXAMPLE_DATA, so the copy still resolves from the temporary
        // folder; a value "a.pdf" becomes the absolute form of stubs/cloud/a.pdf.
        for (String fileId : files.keySet()) {
            files.addProperty(fileId, EXAMPLE_DATA.resolveSibling(files.get(fileId).getAsString()).toAbsolutePath().toString());
        }
        // The name is fixed, so a second call with the same folder overwrites the first file.
        Path dataFile = folder.resolve("cloud-data.json");
        Files.writeString(dataFile, data.toString());
        return dataFile;
    }

    /**
     * Port 0 lets the system choose a port. The socket is closed on return, so the number was only
     * known to be free at that moment.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public Path uploads() {
        return uploads;
    }

    /**
     * What the stand-in printed: one JSON line for each thing that happened.
     */
    public List<String> log() throws IOException {
        return Files.readAllLines(uploads.resolveSibling("cloud.log"));
    }

    /**
     * The variables that point the connector at this stand-in.
     */
    public Map<String, String> connectorEnvironment() {
        String base = "http://localhost:" + port;
        return Map.of("WEBSOCKET_URL", base, "FILES_URL", base,
                "AUTH_URL", base + "/auth/v2/oauth/token", "PREVIEWS_URL", base + "/previews");
    }

    /**
     * Wraps the body as an object with "name" and "body" and POSTs it to /emit. Any status other
     * than 200 becomes an IOException from send.
     */
    public void emit(String name, JsonObject body) throws Exception {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.add("body", body);
        send(HttpRequest.newBuilder(uri("/emit")).POST(HttpRequest.BodyPublishers.ofString(event.toString()))
                .header("Content-Type", "application/json").build());
    }

    public List<JsonObject> received() throws IOException {
        // /received answers with a JSON array of every recorded message; each element must be an
        // object, or getAsJsonObject throws.
        JsonArray array = GSON.fromJson(send(HttpRequest.newBuilder(uri("/received")).GET().build()), JsonArray.class);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement element : array) {
            messages.add(element.getAsJsonObject());
        }
        return messages;
    }

    public List<JsonObject> received(String name) throws IOException {
        // Each call fetches the whole list again and keeps the messages whose meta.name equals the
        // given name.
        return received().stream().filter(message -> name.equals(nameOf(message))).toList();
    }

    /**
     * The body of the first message of that name whose body matches, waiting for it to arrive.
     */
    public JsonObject await(String name, Predicate<JsonObject> bodyMatches, Duration timeout) throws Exception {
        // Polls every 200 ms until the deadline, testing messages in the order the server lists
        // them. On timeout the error lists the names of everything received, to show what arrived
        // instead.
        Instant end = Instant.now().plus(timeout);
        while (Instant.now().isBefore(end)) {
            for (JsonObject message : received(name)) {
                // A reply built from no values carries a null body.
                JsonObject body = message.get("body").isJsonObject() ? message.getAsJsonObject("body") : new JsonObject();
                if (bodyMatches.test(body)) {
                    return body;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("No " + name + " within " + timeout + "; received: "
                + received().stream().map(CloudStandIn::nameOf).toList());
    }

    public JsonObject await(String name, Duration timeout) throws Exception {
        return await(name, body -> true, timeout);
    }

    public static String nameOf(JsonObject message) {
        // Throws if a message has no meta object or no name in it.
        return message.getAsJsonObject("meta").get("name").getAsString();
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    private String send(HttpRequest request) throws IOException {
        try {
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException(request.uri() + " answered " + response.statusCode() + ": " + response.body());
            }
            return response.body();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        // Unlike ConnectorProcess.close, this does not wait for the process to end.
        process.destroy();
    }
}
