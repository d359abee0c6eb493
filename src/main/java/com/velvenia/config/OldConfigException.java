package com.velvenia.config;

import com.velvenia.VelveniaConnectorException;

/**
 * Exception that relates to reading of old config files.
 */
public class OldConfigException extends VelveniaConnectorException {

    /**
     * Used when an old config file cannot be read, carrying only a message.
     */
    public OldConfigException(final String message) {
        super(message);
    }

    public OldConfigException(final Throwable cause) {
        super(cause);
    }
}
