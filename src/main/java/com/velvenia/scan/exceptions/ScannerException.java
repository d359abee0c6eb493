/*
 * Exception for scanner failures that carries only a message and is a VelveniaConnectorException.
 */
package com.velvenia.scan.exceptions;

import com.velvenia.VelveniaConnectorException;

public class ScannerException extends VelveniaConnectorException {

    public ScannerException(String message) {
        super(message);
    }
}
