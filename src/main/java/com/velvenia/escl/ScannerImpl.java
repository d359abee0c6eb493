/*
 * Implements the generic Scanner on top of an EsclScanner built from the given URI. createScanJob
 * checks the feeder for non-flatbed sources, converts the settings through EsclScannerProvider and
 * submits them. If that throws an EsclException, it clears leftover jobs on the scanner and tries
 * exactly once more. getImageIterator expects a job returned by createScanJob and picks a JPEG or
 * PDF iterator from that job's file format.
 */
package com.velvenia.escl;

import com.velvenia.escl.exceptions.EsclException;
import com.velvenia.escl.models.JobInfo;
import com.velvenia.escl.models.JobState;
import com.velvenia.escl.models.ScannerStatus;
import com.velvenia.scanner.InputSource;
import com.velvenia.scanner.ScanJob;
import com.velvenia.scanner.ScanSettings;
import com.velvenia.scanner.Scanner;
import com.velvenia.scanner.ScannerCapabilities;
import com.velvenia.utils.AutoCloseableIterator;

import java.io.InputStream;
import java.net.URI;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.tinylog.Logger;

final class ScannerImpl implements Scanner {
    /**
     * States that cleanupScanJobs treats as unfinished and deletes; Unknown is included so jobs in
     * an unreported state are removed too.
     */
    public static final EnumSet<JobState> IN_PROGRESS_JOB_STATES = EnumSet.of(JobState.Pending, JobState.PendingHeld, JobState.Processing, JobState.Unknown);

    private final EsclScanner scanner;

    private final URI uri;

    ScannerImpl(URI uri) {
        this.scanner = new EsclScanner(uri);

        this.uri = uri;
    }

    @Override
    public ScannerCapabilities getCapabilities() {
        return EsclScannerProvider.toScannerCapabilities(scanner.getCapabilities());
    }

    @Override
    public void deleteJob(ScanJob job) {
        this.scanner.deleteJob(job.id());
    }

    @Override
    public EsclScanJob createScanJob(ScanSettings settings) {
        try {
            return tryCreateScanJob(settings);
        } catch (EsclException e) {
            // A failed feeder check also lands here, so a feeder that is not loaded triggers
            // cleanup and a second check. The retry is not guarded, so a second EsclException, or
            // one raised during cleanup, reaches the caller.
            Logger.warn("Failed to create scan job, retrying after cleaning up: " + e);
            cleanupScanJobs();

            return tryCreateScanJob(settings);
        }
    }

    private EsclScanJob tryCreateScanJob(ScanSettings settings) {
        if (settings.inputSource != InputSource.FLATBED) {
            checkFeederReady();
        }

        URI jobUrl = scanner.createScanJob(EsclScannerProvider.toScanSettings(settings));
        return new EsclScanJob(jobUrl, settings.getFileFormat());
    }

    private void checkFeederReady() {
        ScannerStatus status = scanner.getStatus();
        // A missing AdfState counts as ready. Only a loaded or unknown feeder passes the switch
        // below; any other state throws.
        if (status.AdfState == null) {
            return;
        }
        switch (status.AdfState) {
            case ScannerAdfLoaded:
            case Unknown:
                return;
            default:
                throw new EsclException("Scanner feeder is not ready to scan: AdfState=" + status.AdfState);
        }
    }

    /**
     * In the case where the scanner already has jobs, we fetch the remaining
     * documents of the newest one and delete it, then delete every job that
     * is still in progress.
     */
    private void cleanupScanJobs() {
        // A single status snapshot drives both steps below, and an empty job list makes the method
        // do nothing.
        List<JobInfo> jobs = scanner.getStatus().Jobs;

        // The newest job is the one with the lowest age
        Optional<JobInfo> newestJob = jobs.stream()
                .min(Comparator.comparingLong(j -> j.Age));

        // For example, with jobs aged 5 and 120, the job aged 5 is drained and deleted.
        newestJob.ifPresent(this::retrieveRemainingDocumentsAndDelete);

        jobs.stream().filter(jobInfo -> IN_PROGRESS_JOB_STATES.contains(jobInfo.JobState))
                .forEach(this::removeUnfinishedJob);
    }

    private void retrieveRemainingDocumentsAndDelete(JobInfo jobInfo) {
        Logger.info("Fetching remaining documents of newest scan job: {}", jobInfo.JobUri);
        EsclDocumentIterator iterator = new EsclDocumentIterator(scanner, jobInfo.JobUri);
        try {
            // Documents are read and discarded so the job is emptied before it is deleted. If
            // reading throws, the job is not deleted, but finally still closes the iterator.
            iterator.forEachRemaining(doc -> {
            });
            Logger.info("Deleting newest scan job: {}", jobInfo.JobUri);
            scanner.deleteJob(jobInfo.JobUri);
        } finally {
            iterator.close();
        }
    }

    private void removeUnfinishedJob(JobInfo jobInfo) {
        Logger.info("Deleting unretrieved scan job: {} (state={})", jobInfo.JobUri, jobInfo.JobState);
        scanner.deleteJob(jobInfo.JobUri);
    }

    private EsclScanJob getEsclScanJob(ScanJob job) {
        // Throws ClassCastException for any ScanJob that is not an EsclScanJob.
        return (EsclScanJob) job;
    }

    @Override
    public AutoCloseableIterator<InputStream> getImageIterator(ScanJob job) {
        EsclScanJob scanJob = getEsclScanJob(job);
        String jobUri = scanJob.id();
        // JPEG jobs read their documents directly, and PDF jobs go through EsclPdfImageIterator;
        // any other format throws IllegalStateException.
        switch (scanJob.getFileFormat()) {
            case JPEG:
                return new EsclDocumentIterator(scanner, jobUri);
            case PDF:
                return new EsclPdfImageIterator(scanner, jobUri);
            default:
                throw new IllegalStateException("Unsupported file format: " + scanJob.getFileFormat());
        }
    }

    @Override
    public String toString() {
        return "EsclWrapper{" +
                "uri=" + uri +
                '}';
    }
}
