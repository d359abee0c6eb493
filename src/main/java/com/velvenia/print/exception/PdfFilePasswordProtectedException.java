/*
 * Narrower PostprocessingException, so handlers that catch the parent also receive it; it keeps
 * both message and cause.
 */
package com.velvenia.print.exception;

public class PdfFilePasswordProtectedException extends PostprocessingException {
    public PdfFilePasswordProtectedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
