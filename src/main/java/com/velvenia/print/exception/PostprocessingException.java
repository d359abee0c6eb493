/*
 * Unchecked exception that always carries both a message and a wrapped cause.
 */
package com.velvenia.print.exception;

public class PostprocessingException extends RuntimeException {

    public PostprocessingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
