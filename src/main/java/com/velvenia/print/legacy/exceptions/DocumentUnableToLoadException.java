/*
 * Wraps the underlying failure raised when a submitted document cannot be loaded.
 */
package com.velvenia.print.legacy.exceptions;

public class DocumentUnableToLoadException extends LegacyClientException {

  public DocumentUnableToLoadException(Throwable cause) {
    super(cause);
  }
}
