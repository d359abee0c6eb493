package com.velvenia.authentication.exception;

/**
 * UnrecoverableAuthenticationException is thrown when an authentication request
 * fails due to a permanent error.
 */
public class UnrecoverableAuthenticationException extends RuntimeException {

    /**
     * The cause must not be null; its message is appended after a colon to the given message.
     */
    public UnrecoverableAuthenticationException(final String message, final Throwable cause) {
        super(message + ": " + cause.getMessage(), cause);
    }
}
