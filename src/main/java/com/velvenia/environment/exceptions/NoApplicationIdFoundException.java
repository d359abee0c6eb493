/*
 * Signals that no application id could be obtained; the cause's toString goes into the message,
 * not the cause itself.
 */
package com.velvenia.environment.exceptions;

import com.velvenia.VelveniaConnectorException;

public class NoApplicationIdFoundException extends VelveniaConnectorException {
  public NoApplicationIdFoundException(Exception e) {
    super("Application id could not be found: " + e.toString());
  }
}
