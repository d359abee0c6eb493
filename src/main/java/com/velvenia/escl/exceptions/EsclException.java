/*
 * Common base for this package's scanner errors, passing either a cause or a message to
 * ScannerException.
 */
package com.velvenia.escl.exceptions;

import com.velvenia.scanner.ScannerException;

public class EsclException extends ScannerException {
    public EsclException(Throwable throwable) {
        super(throwable);
    }

    public EsclException(String message) {
        super(message);
    }
}
