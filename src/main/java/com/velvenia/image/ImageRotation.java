/*
 * Clockwise quarter-turn rotations, each holding its degrees. add sums two rotations modulo 360:
 * ROTATE_270 plus ROTATE_180 gives 450 % 360 = 90, which is ROTATE_90.
 */
package com.velvenia.image;

public enum ImageRotation {
    ROTATE_0(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    public final int clockwiseDegrees;

    ImageRotation(int clockwiseDegrees) {
        this.clockwiseDegrees = clockwiseDegrees;
    }

    public static ImageRotation fromClockwiseDegrees(int clockwiseDegrees) {
        for (ImageRotation rotation : values()) {
            if (rotation.clockwiseDegrees == clockwiseDegrees) {
                return rotation;
            }
        }
        // Any value other than exactly 0, 90, 180 or 270 throws, including -90 and 360.
        throw new IllegalArgumentException("Invalid degrees: " + clockwiseDegrees);
    }

    public ImageRotation add(ImageRotation other) {
        return fromClockwiseDegrees(
                (clockwiseDegrees + other.clockwiseDegrees) % 360
        );
    }
}
