package com.velvenia.utils;

/**
 * Enum where a value by name 'UNKNOWN' exists.
 * If an attempt is made to parse a string into this enum and the value cannot be parsed,
 * this class should be used to default to the UNKNOWN value and log an error.
 *
 * @param <T> The type of class extending this interface
 */
public interface EnumWithUnknownValue<T extends Enum<T>> {
    /**
     * Matched ignoring case by EnumUtils.fromString; each implementing enum must declare it.
     */
    String UNKNOWN_NAME = "UNKNOWN";
}
