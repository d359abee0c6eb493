/*
 * Unchecked exception that always keeps both a message and the underlying cause.
 */
package com.velvenia.print.exception;

public class DocumentParseException extends RuntimeException {
    public DocumentParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
