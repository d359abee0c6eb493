/*
 * Unchecked exception whose message names the rejected scheme; e.g. "lpd" gives "Unable to create
 * printer for scheme: lpd".
 */
package com.velvenia.print.exceptions;

public class PrinterSchemeNotSupportedException extends RuntimeException {

    public PrinterSchemeNotSupportedException(String scheme) {
        super(String.format("Unable to create printer for scheme: %s", scheme));
    }
}
