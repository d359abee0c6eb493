/*
 * Probes a printer URI by creating a printer through a fresh PrinterFactory and converting its
 * capabilities into a probe result.
 */
package com.velvenia.probe;

import com.google.inject.Singleton;
import com.velvenia.device.DeviceType;
import com.velvenia.event.exception.OperationUnsuccessfulException;
import com.velvenia.print.PrinterFactory;
import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.exceptions.PrinterSchemeNotSupportedException;
import com.velvenia.print.models.Printer;

import java.net.URI;

@Singleton
public final class PrinterProbe implements Probe {

  @Override
  public ProbeResult probe(URI uri) throws OperationUnsuccessfulException {
    // Capability failures still count as found, and connection, operation and
    // unsupported-operation failures become an error result. Only an unsupported URI scheme
    // escapes, as OperationUnsuccessfulException.
    try {
      Printer printer = new PrinterFactory().create(uri);
      // Both printer creation and the capability read sit inside the try, so the catches below
      // cover either step.
      return PrinterCapabilitiesConverter.fromCapabilities(printer.getCapabilities());
    } catch (CapabilityException e) {
      return PrinterCapabilitiesConverter.fromCapabilitiesError(e);
    } catch (OperationFailedException | ConnectionException | UnsupportedOperationException e) {
      return Probe.fromError(e);
    } catch (PrinterSchemeNotSupportedException e) {
      throw new OperationUnsuccessfulException(e);
    }
  }

  @Override
  public DeviceType type() {
    return DeviceType.PRINTER;
  }
}
