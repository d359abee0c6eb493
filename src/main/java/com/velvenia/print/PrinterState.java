/*
 * Three printer states: online, in error, or unreachable.
 */
package com.velvenia.print;

public enum PrinterState {
  ONLINE,
  ERROR,
  UNREACHABLE
}
