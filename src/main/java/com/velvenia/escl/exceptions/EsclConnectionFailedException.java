package com.velvenia.escl.exceptions;

import java.io.IOException;

/**
 * Connection was not established for some reason (wrong ip/port etc., scanner not turned on etc.).
 */
public class EsclConnectionFailedException extends EsclException {
    /**
     * Wraps the I/O error, so the original cause stays available.
     */
    public EsclConnectionFailedException(IOException ex) {
        super(ex);
    }
}
