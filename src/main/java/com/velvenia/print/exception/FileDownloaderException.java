/*
 * Unchecked exception built from a message alone or by wrapping a cause; with a cause only, the
 * message becomes the cause's string form.
 */
package com.velvenia.print.exception;

public class FileDownloaderException extends RuntimeException {
    public FileDownloaderException(String message) {
        super(message);
    }

    public FileDownloaderException(Throwable cause) {
        super(cause);
    }
}
