/*
 * Converts a whole amount of points, inches, millimetres or microns to whole points, at 72 points
 * per inch.
 */
package com.velvenia.print.postprocessing.model;

public enum Unit {
  POINT(1),
  INCH(POINT.sizeInPoints * 72),
  MILLI_METER(INCH.sizeInPoints / 25.4f),
  MICRON(MILLI_METER.sizeInPoints / 1000);

  private final float sizeInPoints;

  Unit(float sizeInPoints) {
    this.sizeInPoints = sizeInPoints;
  }

  public int toPoints(int amount) {
    // Rounds to the nearest point, e.g. MILLI_METER.toPoints(10) is 72 / 25.4 × 10 ≈ 28.35, which
    // gives 28.
    return Math.round(sizeInPoints * amount);
  }
}
