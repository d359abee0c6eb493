package com.velvenia.support;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One of the device stand-ins of stubs/ (node server.js …), run until the test closes it.
 */
public final class StandInServer implements AutoCloseable {
    private final Process process;
    private final Path log;

    private StandInServer(Process process, Path log) {
        this.process = process;
        this.log = log;
    }

    /**
     * Starts the script with its arguments and waits until the given TCP port answers.
     */
    public static StandInServer start(Path log, int port, String script, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("node", script));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        Polling.until(Duration.ofSeconds(20), () -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return new StandInServer(process, log);
    }

    /**
     * What the stand-in printed.
     */
    public List<String> log() throws IOException {
        return Files.readAllLines(log);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
