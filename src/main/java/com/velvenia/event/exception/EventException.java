package com.velvenia.event.exception;

import com.velvenia.VelveniaConnectorException;

/**
 * Unchecked base of the failures of waiting for a response event.
 */
public class EventException extends VelveniaConnectorException {
    /**
     * Wraps a checked cause so that it can pass through as unchecked.
     */
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(String message) {
        super(message);
    }
}
