/*
 * Lists job states ending in Unknown; fromString passes this class to EnumUtils.fromString, and
 * JobInfo.setJobState trims the text before calling it.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum JobState implements EnumWithUnknownValue<JobState> {
    Aborted,
    Canceled,
    Completed,
    Pending,
    Processing,
    PendingHeld,
    CanceledbyDevice,
    CommunicationError,
    TransactionError,
    Unknown;

    public static JobState fromString(String value) {
        return EnumUtils.fromString(JobState.class, value);
    }
}
