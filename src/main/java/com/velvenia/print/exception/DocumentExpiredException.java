/*
 * Checked exception, so callers must catch or declare it; Lombok's @StandardException generates
 * its standard message and cause constructors.
 */
package com.velvenia.print.exception;

import lombok.experimental.StandardException;

@StandardException
public class DocumentExpiredException extends Exception {
}
