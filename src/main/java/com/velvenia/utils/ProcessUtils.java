/*
 * Runs an external command and returns its standard output, decoded as UTF-8, once it exits with
 * status 0.
 */
package com.velvenia.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ProcessUtils {

    public static String runAndGetOutput(String... command) {
        try {
            var process = new ProcessBuilder(command)
                    .start();
            // Read the output before waiting so a full pipe cannot block the process
            var output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            var exitValue = process.waitFor();
            // NonZeroExitValueException is not caught below, so callers receive it directly with
            // the exit code.
            if (exitValue != 0) {
                throw new NonZeroExitValueException(exitValue);
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new ProcessException(e);
        }
    }

    public static class ProcessException extends RuntimeException {
        public ProcessException() {
        }

        public ProcessException(Throwable cause) {
            super(cause);
        }
    }

    public static class NonZeroExitValueException extends ProcessException {
        public final int exitValue;

        public NonZeroExitValueException(int exitValue) {
            this.exitValue = exitValue;
        }
    }
}
