package com.velvenia.scan.exceptions;

import com.velvenia.VelveniaConnectorException;

/**
 * Raised when scanning pages fails, wrapping the cause.
 */
public class ScanException extends VelveniaConnectorException {

    /**
     * Takes Exception, so an Error cannot be wrapped here.
     */
    public ScanException(Exception cause) {
        super(cause);
    }
}
