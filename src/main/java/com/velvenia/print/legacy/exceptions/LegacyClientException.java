package com.velvenia.print.legacy.exceptions;

import com.velvenia.VelveniaConnectorException;

/**
 * Unchecked, so that LegacyPrinter::new serves as a Function in LegacyPrinterProvider.
 */
public class LegacyClientException extends VelveniaConnectorException {

  public LegacyClientException(String message) {
    super(message);
  }

  /**
   * Wraps a checked cause so that it can pass through as unchecked.
   */
  public LegacyClientException(Throwable cause) {
    super(cause);
  }

  public LegacyClientException(String message, Exception cause) {
    super(message, cause);
  }
}
