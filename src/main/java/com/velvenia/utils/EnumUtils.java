/*
 * Parses an enum name ignoring case. Unknown or null names are logged as errors and mapped to the
 * enum's UNKNOWN constant, or to null if the enum lacks one.
 */
package com.velvenia.utils;

import org.tinylog.Logger;

public class EnumUtils {

    public static <T extends Enum<T> & EnumWithUnknownValue<T>> T fromString(Class<T> cls, String name) {
        var value = org.apache.commons.lang3.EnumUtils.getEnumIgnoreCase(cls, name);
        if (value != null) {
            return value;
        }

        Logger.error("Got unknown value for {}: '{}'", cls, name);
        return org.apache.commons.lang3.EnumUtils.getEnumIgnoreCase(cls, EnumWithUnknownValue.UNKNOWN_NAME);
    }
}
