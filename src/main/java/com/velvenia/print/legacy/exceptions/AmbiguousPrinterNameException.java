/*
 * Signals that a printer name lookup matched more than one printer, reporting the count and the
 * name.
 */
package com.velvenia.print.legacy.exceptions;

public final class AmbiguousPrinterNameException extends LegacyClientException {

  public AmbiguousPrinterNameException(String printerName, int numberOfPrintersMatching) {
    super(String.format("Found %d printers matching '%s'", numberOfPrintersMatching, printerName));
  }
}
