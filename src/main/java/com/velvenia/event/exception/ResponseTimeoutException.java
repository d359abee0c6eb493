/*
 * EventException raised when a response times out, carrying only its underlying cause.
 */
package com.velvenia.event.exception;

public class ResponseTimeoutException extends EventException {
    public ResponseTimeoutException(Throwable cause) {
        super(cause);
    }
}
