/*
 * Lists color types with a final UNKNOWN constant; fromString, visible only within this package,
 * delegates to EnumUtils.fromString with this class.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum ColorType implements EnumWithUnknownValue<ColorType> {
    BlackAndWhite1,
    Grayscale8,
    Grayscale16,
    RGB24,
    RGB48,
    UNKNOWN;

    static ColorType fromString(final String value) {
        return EnumUtils.fromString(ColorType.class, value);
    }
}
