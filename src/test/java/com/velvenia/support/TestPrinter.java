/*
 * Starts an IPP printer through stubs/ipp-printer/run.sh on a free port, spooling into the given
 * folder, and reads back its job list. start returns once the port accepts TCP connections, and
 * uri builds the printer address from that port. jobs writes an ipptool test that issues Get-Jobs,
 * runs ipptool in CSV mode against the printer, and turns the header and rows into one map per
 * job, keyed by column name. close destroys the process and waits up to 10 seconds.
 */
package com.velvenia.support;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An ippeveprinter started by stubs/ipp-printer/run.sh on a free port, keeping what it prints.
 */
public final class TestPrinter implements AutoCloseable {
    /**
     * ipptool replaces $uri with the URI given on its command line, and the DISPLAY lines choose
     * the columns that -c prints.
     */
    private static final String GET_JOBS = """
            {
              OPERATION Get-Jobs
              GROUP operation-attributes-tag
              ATTR charset attributes-charset utf-8
              ATTR naturalLanguage attributes-natural-language en
              ATTR uri printer-uri $uri
              ATTR keyword which-jobs all
              ATTR keyword requested-attributes all
              STATUS successful-ok
              DISPLAY job-id
              DISPLAY job-state
              DISPLAY copies
              DISPLAY sides
              DISPLAY print-color-mode
              DISPLAY media-col
              DISPLAY page-ranges
            }
            """;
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
        Polling.untilPortAnswers(port, Duration.ofSeconds(30));
        return new TestPrinter(process, port, spool);
    }

    public String uri() {
        return "ipp://127.0.0.1:" + port + "/ipp/print";
    }

    public Path spool() {
        return spool;
    }

    /**
     * The printer's jobs, oldest first, each with the attributes it was printed with.
     */
    public List<Map<String, String>> jobs() throws Exception {
        // The test file is rewritten on each call, in the parent folder of the spool.
        Path test = spool.resolveSibling("get-jobs.test");
        Files.writeString(test, GET_JOBS);
        Process ipptool = new ProcessBuilder("ipptool", "-c", uri(), test.toString()).start();
        // All output is read before waitFor, so a long listing cannot stall ipptool on a full
        // pipe.
        List<String> rows = new String(ipptool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        ipptool.waitFor();
        // The first row holds the column names.
        List<String> columns = csv(rows.get(0));
        List<Map<String, String>> jobs = new ArrayList<>();
        for (String row : rows.subList(1, rows.size())) {
            List<String> values = csv(row);
            Map<String, String> job = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                // A row shorter than the header gets empty strings for its missing columns, and
                // values beyond the header are dropped.
                job.put(columns.get(i), i < values.size() ? values.get(i) : "");
            }
            jobs.add(job);
        }
        // Job ids are sorted as numbers, so ids 10 and 9 come out as 9, then 10, oldest first.
        jobs.sort(Comparator.comparingInt(job -> Integer.parseInt(job.get("job-id"))));
        return jobs;
    }

    /**
     * Splits one CSV row on commas outside double quotes. Each quote toggles the state and is
     * dropped, so "a,b",c gives a,b and c. The last value is always added, so an empty row yields
     * one empty value.
     */
    private static List<String> csv(String row) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (char c : row.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
