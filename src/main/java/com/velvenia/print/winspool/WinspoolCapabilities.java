package com.velvenia.print.winspool;

import com.velvenia.print.winspool.api.Capability;
import com.velvenia.print.winspool.api.DeviceCapabilityFlag;
import com.velvenia.print.winspool.api.PrinterInfo;
import com.velvenia.print.winspool.exceptions.CapabilityException;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

class WinspoolCapabilities {

  private final PrinterInfo printerInfo;

  public WinspoolCapabilities(PrinterInfo printerInfo) {
    this.printerInfo = printerInfo;
  }

  public <T> T getCapability(Capability<T> capability) {
      DeviceCapabilityFlag flag = capability.getFlag();
      int capabilityValue = getCapabilityValue(flag);
      // The supplier defers buffer work, so a capability that needs only the count never allocates
      // memory.
      return capability.getValue(capabilityValue, () -> getCapabilityPointer(flag));
  }

  private int getCapabilityValue(DeviceCapabilityFlag flag) {
    return getCapability(flag, null);
  }

  private Pointer getCapabilityPointer(DeviceCapabilityFlag flag) {
    // The count is queried again here, so a pointer request makes two spooler calls in all. For
    // example, a count of 5 with a responseSize of 64 allocates 320 bytes; the long cast keeps
    // that product from overflowing int.
    int size = getCapabilityValue(flag);
    if (size > 0) {
      Memory response = new Memory((long) size * flag.responseSize);
      getCapability(flag, response);
      return response;
    } else if (size == 0) {
      throw new CapabilityException("Unsupported capability", flag);
    } else {
      throw new CapabilityException("Could not get capability", flag);
    }
  }

  private int getCapability(DeviceCapabilityFlag flag, Pointer output) {
    return Winspool.INSTANCE.DeviceCapabilitiesW(
        printerInfo.getPrinterName(),
        printerInfo.getPortName(),
        flag.value,
        output,
        null);
  }
}
