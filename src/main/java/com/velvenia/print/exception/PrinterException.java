/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package com.velvenia.print.exception;

public class PrinterException extends RuntimeException {
    public PrinterException(String message) {
        super(message);
    }
}
