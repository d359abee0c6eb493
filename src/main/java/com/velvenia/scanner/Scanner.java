package com.velvenia.scanner;

import com.velvenia.utils.AutoCloseableIterator;

import java.io.InputStream;

/**
 * A scanner represents an abstraction of the mechanical work-part and
 * optionally abstractions applied on top of the scanner.
 * <p>
 * A scanner can be either connected through something like e.g. USB
 * or simply something available over the network.
 * <p>
 * A scanner can expose multiple scan jobs.
 */
public interface Scanner {

    /**
     * @return the scanner capabilities
     */
    ScannerCapabilities getCapabilities();

    /**
     * Deletes a scan job.
     *
     * @param scanJob the scan job to delete
     */
    void deleteJob(final ScanJob scanJob);

    /**
     * Creates a scan job to perform the scanning process
     * which will yield data, the scanning process will
     * not be started until an attempt to retrieve the scanned data
     * is initiated.
     *
     * @param scanSettings the scan settings for the generated data
     * @return a scan job
     */
    ScanJob createScanJob(final ScanSettings scanSettings);

    /**
     * Returns an iterator which may be used to retrieve scanned images.
     * <p>
     * Hence, in case a single feeder is selected the iterator may return a single
     * image or an arbitrary amount of pages in case a feeder having a larger capacity is used.
     * <p>
     * The scanning job will not be initiated until a call to {@link AutoCloseableIterator#hasNext()} is invoked.
     * <p>
     * This bean is {@link AutoCloseable} and should always be closed after usage.
     * <p>
     * If a scan job is in progress and the scanner jobs are retrieved
     * this method should return the current job state {@link ScanJobState#IN_PROGRESS}.
     *
     * @param scanJob the scan job to perform
     * @return an {@link AutoCloseableIterator} which may be used to retrieve scanned images
     */
    AutoCloseableIterator<InputStream> getImageIterator(final ScanJob scanJob);
}
