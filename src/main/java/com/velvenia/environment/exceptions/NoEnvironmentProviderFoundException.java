/*
 * Signals that no environment implementation can serve the current system, with a fixed message.
 */
package com.velvenia.environment.exceptions;

import com.velvenia.VelveniaConnectorException;

public class NoEnvironmentProviderFoundException extends VelveniaConnectorException {
  public NoEnvironmentProviderFoundException() {
    super("No environment provider found for this system");
  }
}
