/*
 * Binds the spooler library through JNA with Unicode options. It adds the DeviceCapabilitiesW call
 * on top of the platform's bundled spooler bindings.
 */
package com.velvenia.print.winspool;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.W32APIOptions;

public interface Winspool extends com.sun.jna.platform.win32.Winspool {

  /**
   * Loaded when the interface is first initialized; on a system without this library, loading
   * fails at that point.
   */
  Winspool INSTANCE = Native.load("Winspool.drv", Winspool.class, W32APIOptions.UNICODE_OPTIONS);

  int DeviceCapabilitiesW(
          String pDevice,
          String pPort,
          short fwCapability,
          Pointer pOutput,
          WinDef.INT_PTR pDevMode
  );
}
