/*
 * Launches a main class in a new JVM, using this JVM's java binary and class path plus the
 * caller's environment. A daemon thread collects the child's merged stdout and stderr line by
 * line. install must run before start, because it prepares the fixed paths the child reads: the
 * stored identity file and an emptied application folder. Tests drive the child by writing lines
 * to its standard input, then wait on its output with awaitLine and on its end with awaitExit.
 * close destroys it and waits up to 10 seconds.
 */
package com.velvenia.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The connector as a user starts it, com.velvenia.Driver in its own JVM, with the stored identity
 * and the application folder at the fixed paths the program uses on Linux.
 */
public final class ConnectorProcess implements AutoCloseable {
    public static final Path STORED_CONFIG = Path.of("/var/opt/lib/velvenia/velvenia-cloud-connector/config.json");
    public static final Path APPLICATION_FOLDER = Path.of("/etc/opt/velvenia/velvenia-cloud-connector");

    private final Process process;
    /**
     * Guarded by its own monitor, because the reader thread appends while test threads copy it
     * through lines().
     */
    private final List<String> lines = new ArrayList<>();

    private ConnectorProcess(Process process) {
        this.process = process;
        Thread reader = new Thread(this::readOutput);
        // Daemon, so a child that never closes its output does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Writes the stored identity, or removes it when null, and empties the application folder, as
     * on a new install.
     */
    public static void install(String storedConfig) throws IOException {
        Files.createDirectories(STORED_CONFIG.getParent());
        // The sibling "id" file is removed on every install, whatever storedConfig holds.
        Files.deleteIfExists(STORED_CONFIG.resolveSibling("id"));
        if (storedConfig == null) {
            Files.deleteIfExists(STORED_CONFIG);
        } else {
            Files.writeString(STORED_CONFIG, storedConfig);
        }
        if (Files.exists(APPLICATION_FOLDER)) {
            try (Stream<Path> paths = Files.walk(APPLICATION_FOLDER)) {
                // Reverse order puts each entry before its parent folder, so folders are already
                // empty when deleted. The folder itself is kept, and the results of File.delete
                // are ignored.
                paths.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(APPLICATION_FOLDER))
                        .forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(APPLICATION_FOLDER);
    }

    /**
     * A new install with the given connector id, started and running its services.
     */
    public static ConnectorProcess installAndStart(String connectorId, Map<String, String> environment) throws Exception {
        // connectorId is inserted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        install("{\"connectorId\":\"" + connectorId + "\",\"apiKey\":\"key\",\"apiKeyId\":\"key-id\"}");
        ConnectorProcess connector = start(environment);
        // Returns only after the services have started; otherwise Polling.until throws
        // AssertionError after 60 seconds.
        connector.awaitLine("connector_services_started", Duration.ofSeconds(60));
        return connector;
    }

    public static ConnectorProcess start(Map<String, String> environment) throws IOException {
        return start("com.velvenia.Driver", environment);
    }

    public static ConnectorProcess start(String mainClass, Map<String, String> environment) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djna.library.path=" + sodiumLibraryFolder(),
                "-cp", System.getProperty("java.class.path"),
                mainClass)
                .redirectErrorStream(true);
        // Entries are added to the inherited environment; for a key present in both, the caller's
        // value wins.
        builder.environment().putAll(environment);
        return new ConnectorProcess(builder.start());
    }

    /**
     * A folder holding libsodium_velvenia.so, the name the connector loads, linked to Debian's
     * libsodium23.
     */
    private static Path sodiumLibraryFolder() throws IOException {
        Path folder = Path.of("target", "native").toAbsolutePath();
        Path link = folder.resolve("libsodium_velvenia.so");
        // The link is made once per build folder, and later calls reuse it.
        if (!Files.exists(link)) {
            Files.createDirectories(folder);
            // Depth 2 covers both /usr/lib itself and its architecture subfolders; the first
            // libsodium.so.23 found is linked.
            try (Stream<Path> libraries = Files.walk(Path.of("/usr/lib"), 2)) {
                Path sodium = libraries.filter(path -> path.getFileName().toString().equals("libsodium.so.23"))
                        .findFirst().orElseThrow(() -> new IOException("libsodium23 is not installed"));
                Files.createSymbolicLink(link, sodium);
            }
        }
        return folder;
    }

    private void readOutput() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is echoed with a prefix to this JVM's output, so it appears in the
                // test log.
                System.out.println("connector> " + line);
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public void sendLine(String line) throws IOException {
        // The newline ends the line, and flushing sends it at once, so a child waiting in
        // readLine, as WindowsServiceHost does, receives it.
        process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    public List<String> lines() {
        synchronized (lines) {
            return List.copyOf(lines);
        }
    }

    public String awaitLine(String text, Duration timeout) throws Exception {
        // Matches a substring anywhere in a line. Lines are never cleared, so the line returned
        // may be one that appeared before this call.
        Polling.until(timeout, () -> lines().stream().anyMatch(line -> line.contains(text)));
        return lines().stream().filter(line -> line.contains(text)).findFirst().orElseThrow();
    }

    public int awaitExit(Duration timeout) throws InterruptedException {
        // On timeout the process is left running; close destroys it.
        if (!process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
            throw new AssertionError("The connector did not exit within " + timeout);
        }
        return process.exitValue();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
