/*
 * Unchecked connector exception with constructors taking a message, a cause, or both.
 */
package com.velvenia;

public class VelveniaConnectorException extends RuntimeException {

  public VelveniaConnectorException(String message) {
    super(message);
  }

  public VelveniaConnectorException(Throwable cause) {
    super(cause);
  }

  public VelveniaConnectorException(String message, Throwable cause) {
    super(message, cause);
  }
}
