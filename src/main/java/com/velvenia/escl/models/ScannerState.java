/*
 * Scanner-wide states; fromString hands the lookup to EnumUtils with this class, so the constant
 * names are the spellings it matches against.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum ScannerState implements EnumWithUnknownValue<ScannerState> {
    Other,
    Unknown,
    Idle,
    Processing,
    Stopped,
    Testing,
    Down;

    public static ScannerState fromString(String str) {
        return EnumUtils.fromString(ScannerState.class, str);
    }
}
