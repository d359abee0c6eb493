/*
 * Unchecked exception that carries a message but never a cause.
 */
package com.velvenia.print.exception;

public class ConversionException extends RuntimeException {
    public ConversionException(String message) {
        super(message);
    }
}
