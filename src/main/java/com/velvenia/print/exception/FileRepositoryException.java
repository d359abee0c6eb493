/*
 * Unchecked exception whose message is a fixed download-failure text plus the cause's message; the
 * cause object itself is not attached.
 */
package com.velvenia.print.exception;

public class FileRepositoryException extends RuntimeException {

    public FileRepositoryException(Throwable cause) {
        super("File could not be downloaded: " + cause.getMessage());
    }

}
