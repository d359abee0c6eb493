/*
 * Converts microns to whole dots with truncation, e.g. 1000 microns gives 11.81, which becomes 11.
 */
package com.velvenia.escl;

public final class DotCalculator {
  private static final double MICRONS_TO_DOTS = 0.011811023622047244;

  public static int fromMicrons(int microns) {
    return (int)(microns * MICRONS_TO_DOTS);
  }
}
