package com.velvenia.escl.exceptions;

/**
 * Unexpected response from scanner, possibly faulty data passed from the application.
 */
public class EsclOperationUnsuccessfulException extends EsclException {
    private final int responseCode;

    /**
     * The message is prefixed with the code, e.g. code 409 and message "Conflict" gives "409:
     * Conflict".
     */
    public EsclOperationUnsuccessfulException(int responseCode, String message) {
        super(responseCode + ": " + message);
        this.responseCode = responseCode;
    }

    /**
     * The raw response code, kept so callers can branch on it without parsing the message.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
