package com.velvenia.support;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Callable;

public final class Polling {
    private Polling() {
    }

    /**
     * Checks every 200 ms until the condition holds, failing the test when the time is up.
     */
    public static void until(Duration timeout, Callable<Boolean> condition) throws Exception {
        Instant end = Instant.now().plus(timeout);
        // The condition is checked before the clock, so it runs at least once even with a zero
        // timeout.
        while (!condition.call()) {
            if (Instant.now().isAfter(end)) {
                throw new AssertionError("Condition not met within " + timeout);
            }
            Thread.sleep(200);
        }
    }

    /**
     * Waits until a server on 127.0.0.1 accepts connections on the port.
     */
    public static void untilPortAnswers(int port, Duration timeout) throws Exception {
        until(timeout, () -> {
            // Any accepted connection counts; it is closed at once.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }
}
