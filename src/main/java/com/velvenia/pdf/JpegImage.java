/*
 * Describes a JPEG as a reopenable byte stream plus its pixel height and width.
 */
package com.velvenia.pdf;

import java.io.InputStream;

public interface JpegImage {

    InputStream image();

    Dimensions dimensions();

    interface Dimensions {

        int height();

        int width();
    }
}
