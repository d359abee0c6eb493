/*
 * Lists feeder conditions, from processing and empty through jams, misfeeds and tray faults,
 * ending in Unknown; fromString hands the text and this class to EnumUtils.fromString.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum AdfState implements EnumWithUnknownValue<AdfState> {
    ScannerAdfProcessing,
    ScannerAdfEmpty,
    ScannerAdfJam,
    ScannerAdfLoaded,
    ScannerAdfMispick,
    ScannerAdfHatchOpen,
    ScannerAdfDuplexPageTooShort,
    ScannerAdfDuplexPageTooLong,
    ScannerAdfMultipickDetected,
    ScannerAdfInputTrayFailed,
    ScannerAdfInputTrayOverloaded,
    Unknown;

    public static AdfState fromString(String value) {
        return EnumUtils.fromString(AdfState.class, value);
    }
}
