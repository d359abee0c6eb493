/*
 * Builds the connector through the Guice helper. Any failure, including Errors, is logged, and an
 * empty Optional is returned instead.
 */
package com.velvenia;

import com.velvenia.logging.Log;

import java.util.Optional;

public class VelveniaConnectorFactory {

  public static Optional<VelveniaConnector> create() {
    try {
      return Optional.of(Guice.create(VelveniaConnector.class));
    } catch (Throwable throwable) {
      Log.error(throwable, "connector_could_not_start");

      return Optional.empty();
    }
  }
}
