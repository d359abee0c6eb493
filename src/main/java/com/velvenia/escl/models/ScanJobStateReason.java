/*
 * Lists scan job state reasons with a trailing Unknown and its own parser instead of EnumUtils;
 * apart from Unknown, the constants match JobStateReason's one for one.
 */
package com.velvenia.escl.models;

public enum ScanJobStateReason {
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
    WarningsDetected,
    /**
     * Returned for any unmatched text, and also for the text "unknown".
     */
    Unknown;

    /**
     * Trims the text once per candidate and compares it with each constant name ignoring case, so
     * " jobqueued " gives JobQueued, while "Job Queued" or an empty string gives Unknown; null
     * text throws NullPointerException at trim.
     */
    public static ScanJobStateReason parseString(String text) {
        for (ScanJobStateReason reason : values()) {
            if (reason.name().equalsIgnoreCase(text.trim())) {
                return reason;
            }
        }
        return Unknown;
    }

}
