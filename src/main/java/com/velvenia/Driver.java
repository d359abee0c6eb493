/*
 * Entry point: builds the connector via the factory and runs it only if creation succeeded.
 */
package com.velvenia;

import java.util.Optional;

public class Driver {

  public static void main(String[] args) {
    Optional<VelveniaConnector> maybeConnector = VelveniaConnectorFactory.create();
    maybeConnector.ifPresent(VelveniaConnector::run);
  }
}
