package com.velvenia.print.exceptions;

import java.io.IOException;

/**
 * Thrown to indicate network/connection errors
 */
public class ConnectionException extends IOException {
    /**
     * Being an IOException, existing I/O handlers also catch it.
     */
    public ConnectionException(Exception e) {
        super(e);
    }
}
