/*
 * Checked exception for a failed operation, built from either a wrapped cause or a message.
 */
package com.velvenia.event.exception;

public class OperationUnsuccessfulException extends Exception {
    public OperationUnsuccessfulException(Throwable e) {
        super(e);
    }

    public OperationUnsuccessfulException(String message) {
        super(message);
    }
}
