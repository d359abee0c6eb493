package com.velvenia.scanner;

import java.util.List;
import java.util.Optional;

/**
 * A snapshot of scanner-wide state together with its jobs.
 */
public interface ScannerStatus {

    /**
     *
     * @return all jobs associated with the scanner
     */
    List<ScanJobInfo> jobs();

    /**
     *
     * @return the scanner state
     */
    ScannerState state();

    /**
     *
     * @return the state reason
     */
    ScanStateReason stateReason();

    /**
     * Returns the state of a specific scan job.
     * <p>
     * If no job is associated with the provided scan job, an empty Optional should be returned.
     *
     * @param job the job to retrieve the state for
     * @return an Optional
     */
    Optional<ScanJobInfo> infoForJob(final ScanJob job);
}
