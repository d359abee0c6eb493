/*
 * Moshi adapter turning a JSON integer into an ImageRotation, read as clockwise degrees.
 */
package com.velvenia.device;

import com.velvenia.image.ImageRotation;
import com.squareup.moshi.FromJson;

public class ImageRotationAdapter {
    @FromJson
    ImageRotation fromJson(int value) {
        return ImageRotation.fromClockwiseDegrees(value);
    }
}
