package com.velvenia.device;

import com.velvenia.probe.UnknownTypeException;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * DeviceType represents the type of a device. Currently, can be only
 * printer or scanner.
 */
public enum DeviceType {
    PRINTER, SCANNER;

    @NotNull
    public static DeviceType fromString(String s) throws UnknownTypeException {
        return Arrays.stream(values())
                .filter(t -> t.name().equalsIgnoreCase(s))
                .findAny()
                .orElseThrow(() -> new UnknownTypeException(String.format("Unsupported device type '%s'", s)));
    }
}
