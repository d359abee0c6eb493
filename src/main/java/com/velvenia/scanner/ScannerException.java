/*
 * Unchecked exception for scanner failures, wrapping either a cause or a message.
 */
package com.velvenia.scanner;

public class ScannerException extends RuntimeException {

    public ScannerException(final Throwable cause) {
        super(cause);
    }

    public ScannerException(String message) {
        super(message);
    }
}
