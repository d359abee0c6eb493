/*
 * Checked exception that pairs a message with the underlying cause, so callers must declare or
 * handle it.
 */
package com.velvenia.print.exceptions;

public class CapabilityException extends Exception {
    public CapabilityException(String message, Throwable t) {
        super(message, t);
    }
}
