/*
 * Signals that no printer matched the given name, and quotes that name in the message.
 */
package com.velvenia.print.legacy.exceptions;

public final class PrinterNotFoundException extends LegacyClientException {

  public PrinterNotFoundException(String printerName) {
    super(String.format("Printer '%s' could not be found", printerName));
  }
}
