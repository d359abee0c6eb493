package com.velvenia.device;

import com.velvenia.VelveniaConnectorException;

/**
 * DeviceNotFoundException is thrown when a device was not found.
 */
public class DeviceNotFoundException extends VelveniaConnectorException {

    /**
     * Thrown when a device lookup finds no match.
     */
    public DeviceNotFoundException(final String message) {
        super(message);
    }
}
