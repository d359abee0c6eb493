/*
 * Probes a scanner URI by creating a scanner through its factory and turning the scanner's
 * capabilities into a FOUND result.
 */
package com.velvenia.probe;

import com.google.inject.Singleton;
import com.velvenia.device.DeviceType;
import com.velvenia.event.exception.OperationUnsuccessfulException;
import com.velvenia.scanner.Scanner;
import com.velvenia.scanner.ScannerException;
import com.velvenia.scanner.ScannerFactory;
import com.velvenia.scanner.ScannerSchemeNotSupportedException;

import java.net.URI;

@Singleton
public final class ScannerProbe implements Probe {

  @Override
  public ProbeResult probe(URI uri) throws OperationUnsuccessfulException {
    // Scanner errors are reported as an error result, while an unsupported scheme is rethrown so
    // the caller sees the probe itself fail.
    try {
      Scanner scanner = ScannerFactory.create(uri);
      return ScannerCapabilitiesConverter.fromCapabilities(scanner.getCapabilities());
    } catch (ScannerException e) {
      return Probe.fromError(e);
    } catch (ScannerSchemeNotSupportedException e) {
      throw new OperationUnsuccessfulException(e);
    }
  }

  @Override
  public DeviceType type() {
    return DeviceType.SCANNER;
  }
}
