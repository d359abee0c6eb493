package com.velvenia.support;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * An ippeveprinter started by stubs/ipp-printer/run.sh on a free port, keeping what it prints.
 */
public final class TestPrinter implements AutoCloseable {
    private final Process process;
    private final int port;
    private final Path spool;

    private TestPrinter(Process process, int port, Path spool) {
        this.process = process;
        this.port = port;
        this.spool = spool;
    }

    public static TestPrinter start(Path spool) throws Exception {
        int port = CloudStandIn.freePort();
        Process process = new ProcessBuilder("bash", "stubs/ipp-printer/run.sh", String.valueOf(port), spool.toString())
                .redirectErrorStream(true)
                .redirectOutput(spool.resolveSibling("printer-" + port + ".log").toFile())
                .start();
        Polling.until(Duration.ofSeconds(30), () -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return new TestPrinter(process, port, spool);
    }

    public String uri() {
        return "ipp://127.0.0.1:" + port + "/ipp/print";
    }

    public Path spool() {
        return spool;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
