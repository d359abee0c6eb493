/*
 * Reads a native point structure from a pointer and prints x then y, e.g. 210x297.
 */
package com.velvenia.print.winspool.structs;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;

public class MEDIA_SIZE extends WinDef.POINT {

  public MEDIA_SIZE(Pointer p) {
    super(p);
  }

  @Override
  public String toString() {
    return String.format("%dx%d", x, y);
  }
}
