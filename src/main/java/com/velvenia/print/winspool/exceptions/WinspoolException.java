/*
 * Unchecked base for the library's errors; its constructors are package-private, so it is built
 * only within the exceptions package.
 */
package com.velvenia.print.winspool.exceptions;

public class WinspoolException extends RuntimeException {

    WinspoolException(String msg) {
        super(msg);
    }

    WinspoolException(Throwable t) {
        super(t);
    }

    WinspoolException(String msg, Throwable t) {
        super(msg, t);
    }

}
