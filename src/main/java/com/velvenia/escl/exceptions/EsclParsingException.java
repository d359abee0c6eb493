/*
 * Wraps a cause as a distinct EsclException subtype that callers can catch separately.
 */
package com.velvenia.escl.exceptions;

public class EsclParsingException extends EsclException {
    public EsclParsingException(Throwable throwable) {
        super(throwable);
    }
}
