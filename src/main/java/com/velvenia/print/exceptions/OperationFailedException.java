package com.velvenia.print.exceptions;

/**
 * Checked, thrown when the printer answers an operation with a failure.
 */
public class OperationFailedException extends Exception {
    /**
     * Exception(Throwable) sets the message to the cause's toString, or to null when there is no
     * cause.
     */
    public OperationFailedException(Throwable cause) {
        super(cause);
    }
}
