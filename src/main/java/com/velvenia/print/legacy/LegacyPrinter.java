/*
 * Adapts one Windows spooler queue, named by a winspool URI, to the Printer interface. The
 * constructor decodes the queue name, gives it to the printing service, and shares one WinspoolAPI
 * handle among the job-status, capability and printer-status services. Each Printer method then
 * forwards to one of these services, and the job-status stream is built by polling the
 * single-status query.
 */
package com.velvenia.print.legacy;

import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.legacy.capability.CapabilityService;
import com.velvenia.print.legacy.exceptions.LegacyClientException;
import com.velvenia.print.legacy.print.PrintingService;
import com.velvenia.print.legacy.printerstatus.PrinterStatusService;
import com.velvenia.print.legacy.printerstatus.StatusRegistry;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.winspool.api.WinspoolAPI;

import io.reactivex.rxjava3.core.Flowable;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Package-private handler for printing to Windows print spoolers
 */
final class LegacyPrinter implements Printer {

    private final PrintingService printService;
    private final StatusRegistry statusRegistry;
    private final CapabilityService capabilityService;
    private final PrinterStatusService printerStatusService;

    LegacyPrinter(URI printerUri) throws LegacyClientException {
        var printerName = getPrinterName(printerUri);
        printService = new PrintingService(printerName);

        var winspoolAPI = getWinspoolAPI(printerName);

        statusRegistry = new StatusRegistry(winspoolAPI);
        capabilityService = new CapabilityService(winspoolAPI);
        printerStatusService = new PrinterStatusService(winspoolAPI);
    }

    private String getPrinterName(URI printerUri) {
        var urlEncodedName = printerUri.toString().split("://", 2)[1];
        // Reverses the URLEncoder encoding used at discovery, so "Office+Printer" becomes "Office
        // Printer" and percent escapes become their characters.
        return URLDecoder.decode(urlEncodedName, StandardCharsets.UTF_8);
    }

    private WinspoolAPI getWinspoolAPI(String printerName) throws LegacyClientException {
        try {
            return WinspoolAPI.getInstance(printerName);
        } catch (Exception exception) {
            // Any failure from the spooler lookup becomes LegacyClientException, which the
            // provider catches to fall back to a printer that cannot print.
            throw new LegacyClientException("Unable to obtain connection to winspool", exception);
        }
    }

    @Override
    public PrintJob submitJob(PrintJobRequest jobRequest, PrinterCapabilities capabilities) throws OperationFailedException {
        return printService.submit(jobRequest);
    }

    @Override
    public PrinterCapabilities getCapabilities() {
        // A new builder is filled on each call, so every call queries the spooler again.
        return capabilityService.getPrinterCapabilities().build();
    }

    @Override
    public PrinterStatus getStatus() {
        return printerStatusService.getPrinterStatus();
    }

    @Override
    public PrintJobStatus getJobStatus(PrintJob printJob) {
        return statusRegistry.getStatus(printJob);
    }

    @Override
    public Flowable<PrintJobStatus> getJobStatus$(PrintJob printJob) {
        // Flowable.interval emits 0, 1, 2 and so on, one per second, so from index 60, about a
        // minute in, each tick yields ERROR instead of polling. The stream ends after the first
        // status whose isTerminal() is true, and distinct() drops any status equal to one already
        // emitted, even if another came in between.
        return Flowable.interval(1, TimeUnit.SECONDS)
                .map(interval -> interval >= 60 ? new PrintJobStatus(PrintJobStatus.Status.ERROR) : getJobStatus(printJob))
                .takeUntil((PrintJobStatus p) -> p.status().isTerminal())
                .distinct();
    }
}
