/*
 * Enumerates the reasons a job can give for its state, parsed from text through
 * EnumUtils.fromString; JobInfo keeps its JobStateReasons as values of this type.
 */
package com.velvenia.escl.models;

import com.velvenia.utils.EnumUtils;
import com.velvenia.utils.EnumWithUnknownValue;

public enum JobStateReason implements EnumWithUnknownValue<JobStateReason> {
    AbortedBySystem,
    CompressionError,
    DigitalSignatureDidNotVerify,
    DigitalSignatureTypeNotSupported,
    DocumentAccessError,
    DocumentFormatError,
    DocumentPasswordError,
    DocumentPermissionError,
    DocumentSecurityError,
    DocumentUnprintableError,
    ErrorsDetected,
    InvalidScanTicket,
    ImageTransferError,
    JobCanceledAtDevice,
    JobCanceledByOperator,
    JobCanceledByUser,
    JobCompletedSuccessfully,
    JobCompletedWithErrors,
    JobCompletedWithWarnings,
    JobDataInsufficient,
    JobDigitalSignatureWait,
    JobDelaySpecified,
    JobHeldByService,
    JobHoldUntilSpecified,
    JobIncoming,
    JobInterpreting,
    JobOutgoing,
    JobPasswordWait,
    JobPrinting,
    JobQueued,
    JobQueueForMarker,
    JobRestartable,
    JobResuming,
    JobSavedSuccessfully,
    JobSavedError,
    JobSaving,
    JobScanning,
    JobScanningAndTransferring,
    JobScheduling,
    JobSpooling,
    JobStreaming,
    JobSuspended,
    JobSuspendedByOperator,
    JobSuspendedBySystem,
    JobSuspendedByUser,
    JobSuspending,
    JobTimedOut,
    JobTransferring,
    JobTransforming,
    JobWarningsDetected,
    None,
    PrinterStopped,
    PrinterStoppedPartly,
    ProcessingToStopPoint,
    ProofPrintWait,
    QueuedInDevice,
    ResourcesAreNotReady,
    ResourcesAreNotSupported,
    ScannerStopped,
    ServiceOffLine,
    Stopped,
    SubmissionInterupted,
    UnsupportedCompression,
    UnsupportedDocumentFormat,
    /**
     * The last constant is WarningsDetected: unlike ScanJobStateReason there is no Unknown
     * constant, so the handling of unmatched text rests with EnumUtils.fromString.
     */
    WarningsDetected;

    /**
     * Passes this enum's class to EnumUtils.fromString and returns its result as is; the text is
     * not trimmed here, unlike in JobInfo.setJobState.
     */
    public static JobStateReason fromString(String value) {
        return EnumUtils.fromString(JobStateReason.class, value);
    }
}
