package com.velvenia.print.ipp;

import com.hp.jipp.util.BuildError;
import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.ipp.requests.GetCapabilitiesRequest;
import com.velvenia.print.ipp.requests.PrintJobStatusRequest;
import com.velvenia.print.ipp.requests.PrinterStatusRequest;
import com.velvenia.print.ipp.requests.Request;
import com.velvenia.print.ipp.requests.SubmitRequest;
import com.velvenia.print.ipp.transport.Client;
import com.velvenia.print.ipp.transport.exceptions.IppClientConnectionException;
import com.velvenia.print.ipp.transport.exceptions.IppOperationException;
import com.velvenia.print.ipp.transport.exceptions.IppOperationInterruptedException;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.models.PrinterStatus;

import io.reactivex.rxjava3.core.Flowable;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Class representing a printer that communicates over the Internet Printing Protocol (IPP).
 */
final class IppPrinter implements Printer {

    private final Client client;
    private final URI printerUri;

    /**
     * Creates an IPP printer instance with the specified URI.
     *
     * @param printerUri the URI of the printer
     */
    IppPrinter(URI printerUri) {
        this.printerUri = printerUri;
        // One Client per printer, bound to this URI for the object's lifetime.
        this.client = new Client(this.printerUri);
    }

    /**
     * Submits a print job with the specified print job request and printer capabilities.
     *
     * @param job          the print job request
     * @param capabilities the printer capabilities
     * @return the submitted PrintJob object
     * @throws OperationFailedException if an operation to the printer fails
     * @throws ConnectionException      if a connection error occurs with the printer
     */
    @Override
    public PrintJob submitJob(PrintJobRequest job, PrinterCapabilities capabilities) throws OperationFailedException, ConnectionException {
        return trySendRequest(new SubmitRequest(job, capabilities));
    }

    /**
     * Retrieves the printer's capabilities.
     *
     * @return the printer's capabilities
     * @throws OperationFailedException if an operation to the printer fails
     * @throws ConnectionException      if a connection error occurs with the printer
     * @throws CapabilityException      if there is an error retrieving the printer capabilities
     */
    @Override
    public PrinterCapabilities getCapabilities() throws OperationFailedException, ConnectionException, CapabilityException {
        return tryGetCapabilities();
    }

    /**
     * Retrieves the printer's current status.
     *
     * @return the printer's current status
     * @throws OperationFailedException if an operation to the printer fails
     * @throws ConnectionException      if a connection error occurs with the printer
     */
    @Override
    public PrinterStatus getStatus() throws OperationFailedException, ConnectionException {
        return trySendRequest(new PrinterStatusRequest());
    }

    /**
     * Retrieves the status of a specific print job.
     *
     * @param printJob the print job to retrieve status for
     * @return the status of the print job
     * @throws OperationFailedException if an operation to the printer fails
     * @throws ConnectionException      if a connection error occurs with the printer
     */
    @Override
    public PrintJobStatus getJobStatus(PrintJob printJob) throws OperationFailedException, ConnectionException {
        return trySendRequest(new PrintJobStatusRequest(printJob));
    }

    /**
     * Polls the status of a specific print job every second, emitting distinct status updates until a terminal
     * status is reached.
     *
     * @param printJob the print job to retrieve status for
     * @return a Flowable stream of print job status updates
     */
    @Override
    public Flowable<PrintJobStatus> getJobStatus$(PrintJob printJob) {
        // Polls every second without end until a terminal status arrives; subscribers must dispose
        // it if that never happens.
        return Flowable.interval(1, TimeUnit.SECONDS)
                .map(i -> getJobStatus(printJob))
                .retry(3)
                .takeUntil((PrintJobStatus p) -> p.status().isTerminal())
                .distinct();
    }

    /**
     * Returns a string representation of the IppPrinter object.
     *
     * @return the string representation of the IppPrinter object
     */
    @Override
    public String toString() {
        return "IppPrinter{" +
                "printerUri=" + printerUri +
                '}';
    }

    /**
     * A printer reply that cannot be built into capabilities becomes a checked
     * CapabilityException.
     */
    private PrinterCapabilities tryGetCapabilities() throws OperationFailedException, ConnectionException, CapabilityException {
        try {
            return this.<PrinterCapabilitiesBuilder>trySendRequest(
                    new GetCapabilitiesRequest()
            ).build();
        } catch (BuildError e) {
            throw new CapabilityException("Error building Capabilities", e);
        }
    }

    /**
     * Maps transport exceptions onto the Printer API: a printer-side failure becomes
     * OperationFailedException, while connection loss or interruption becomes ConnectionException.
     */
    private <T> T trySendRequest(Request<T> request) throws OperationFailedException, ConnectionException {
        try {
            return client.sendRequest(request);
        } catch (IppOperationException e) {
            throw new OperationFailedException(e);
        } catch (IppClientConnectionException | IppOperationInterruptedException e) {
            throw new ConnectionException(e);
        }
    }
}
