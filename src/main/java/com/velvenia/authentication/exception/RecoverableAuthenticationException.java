package com.velvenia.authentication.exception;

/**
 * RecoverableAuthenticationException is thrown when an authentication request
 * fails due to a temporary error.
 */
public class RecoverableAuthenticationException extends RuntimeException {

    /**
     * The cause must not be null, since its message is appended to the given message, giving
     * "message: cause message".
     */
    public RecoverableAuthenticationException(final String message, final Throwable cause) {
        super(message + ": " + cause.getMessage(), cause);
    }
}
