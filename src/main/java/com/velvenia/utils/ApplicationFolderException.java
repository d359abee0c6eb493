/*
 * Error raised when the application root or a directory under it cannot be created, carrying
 * either the cause or a message.
 */
package com.velvenia.utils;

import com.velvenia.VelveniaConnectorException;

public class ApplicationFolderException extends VelveniaConnectorException {

    public ApplicationFolderException(Throwable cause) {
        super(cause);
    }

    public ApplicationFolderException(String message) {
        super(message);
    }
}
