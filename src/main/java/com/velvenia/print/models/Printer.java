package com.velvenia.print.models;

import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;

import io.reactivex.rxjava3.core.Flowable;

/**
 * A printer.
 */
public interface Printer {

    /**
     * Synchronously submits a job to the printer.
     *
     * @param request The print job request
     * @param capabilities the printer capabilities (as we have them already) of the printer
     * @return Feedback for accepted print job
     */
    PrintJob submitJob(PrintJobRequest request, PrinterCapabilities capabilities) throws OperationFailedException, ConnectionException;

    /**
     * Synchronously retrieves the capabilities of the printer
     */
    PrinterCapabilities getCapabilities() throws OperationFailedException, ConnectionException, CapabilityException;

    /**
     * Synchronously retrieves the status of the printer
     */
    PrinterStatus getStatus() throws OperationFailedException, ConnectionException;

    /**
     * Synchronously gets the status of a specific job
     * @param job The job to check
     */
    PrintJobStatus getJobStatus(PrintJob job) throws OperationFailedException, ConnectionException;

    /**
     * Observes the status of a given job.
     *
     * @param job The job to observe
     * @return The observable job status of the job.
     */
    Flowable<PrintJobStatus> getJobStatus$(PrintJob job) throws OperationFailedException, ConnectionException;
}
