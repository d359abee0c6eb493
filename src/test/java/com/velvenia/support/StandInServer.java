package com.velvenia.support;

import java.io.IOException;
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
    private final int port;

    private StandInServer(Process process, Path log, int port) {
        this.process = process;
        this.log = log;
        this.port = port;
    }

    /**
     * Starts the script with its arguments and waits until the given TCP port answers.
     */
    public static StandInServer start(Path log, int port, String script, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("node", script));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Ready once the port answers; a script that never listens fails the test after 20
        // seconds.
        Polling.untilPortAnswers(port, Duration.ofSeconds(20));
        return new StandInServer(process, log, port);
    }

    /**
     * The eSCL or Kyocera scanner stand-in ("escl" or "kyocera") on a free port, paging out the image.
     */
    public static StandInServer scanner(Path folder, String kind, Path image, String... arguments) throws Exception {
        // The port is looked up free and passed to the script, which binds it later.
        int port = CloudStandIn.freePort();
        List<String> all = new ArrayList<>(List.of("--port", String.valueOf(port), "--image", image.toString()));
        all.addAll(List.of(arguments));
        return start(folder.resolve(kind + "-" + port + ".log"), port, "stubs/" + kind + "/server.js", all.toArray(String[]::new));
    }

    /**
     * The EnvisionWare JQE stand-in with its example families, on the ports the connector's code fixes.
     */
    public static StandInServer envisionwareJqe(Path folder) throws Exception {
        return start(folder.resolve("jqe.log"), 6987, "stubs/envisionware-jqe/server.js",
                "--data", "stubs/envisionware-jqe/example-data.json", "--jobs", folder.resolve("jobs").toString());
    }

    public int port() {
        return port;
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
        // Waits at most 10 seconds and does not force the process down if it is still running.
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
