/*
 * Exception for upload failures that wraps a cause, or formats a code, message and reason as
 * "ErrorCode: 5: msg -- reason".
 */
package com.velvenia.scan.exceptions;

import com.velvenia.VelveniaConnectorException;

public class UploadException extends VelveniaConnectorException {
    public UploadException(Throwable cause) {
        super(cause);
    }

    public UploadException(int errorCode, String message, String messageReason) {
        super(String.format("ErrorCode: %d: %s -- %s", errorCode, message, messageReason));
    }
}
