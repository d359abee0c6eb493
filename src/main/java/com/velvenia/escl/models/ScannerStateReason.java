/*
 * Reasons a scanner gives for its state. ScannerStatus.setStateReasons trims non-empty
 * StateReasons text and passes it through fromString.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum ScannerStateReason implements EnumWithUnknownValue<ScannerStateReason> {
    AttentionRequired,
    Calibrating,
    CleanerLifeAlmostOver,
    CleanerLifeOver,
    ConnectingToDevice,
    CoverClosed,
    CoverOpen,
    Deactivated,
    DeveloperEmpty,
    DeveloperLow,
    DoorOpen,
    FuserOverTemp,
    FuserUnderTemp,
    HoldNewJobs,
    InputCannotFeedSizeSelected,
    InputManualInputRequest,
    InputMediaChangeRequest,
    InputTrayEmpty,
    InputTrayMissing,
    InputTrayPositionFailure,
    InterpreterResourceUnavailable,
    InterlockClosed,
    InterlockOpen,
    InternalStorageFull,
    LampError,
    LampWarming,
    MarkerFailure,
    MarkerSupplyEmpty,
    MarkerSupplyLow,
    MarkerWasteAlmostFull,
    MarkerWasteFull,
    MediaEmpty,
    MediaJam,
    MediaLow,
    MediaNeeded,
    MovingToPaused,
    MultipleFeedError,
    /**
     * None is a real parsed value, as in the sample status document, and differs from the empty
     * Optional that ScannerStatus keeps for a blank StateReasons element.
     */
    None,
    OpcLifeOver,
    OpcNearEol,
    Other,
    OutputAreaAlmostFull,
    OutputAreaFull,
    OutputTrayMissing,
    Paused,
    Shutdown,
    SpoolAreaFull,
    StorageAlmostFull,
    StorageFull,
    Stopping,
    StoppedPartly,
    TimedOut,
    TonerEmpty,
    TonerLow,
    Unknown;

    /**
     * The lookup is delegated to EnumUtils with this class, so adding or renaming a constant
     * directly changes which texts parse.
     */
    public static ScannerStateReason fromString(String str) {
        return EnumUtils.fromString(ScannerStateReason.class, str);
    }
}
