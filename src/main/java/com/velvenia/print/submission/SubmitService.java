/*
 * Submits one document to a printer as a sequence of preprocessed parts, one print job per part,
 * and publishes the document's resulting state. submitDocumentParts resolves the printer, username
 * and capabilities, builds a SubmitContext that loads the parts, and lets trySubmitDocumentParts
 * walk them. Each part is submitted on a background thread bounded by the submit deadline, and
 * then its job status stream is followed until it ends. PrintProgressRegistry, keyed by taskId,
 * holds the count of finished parts and the job in flight, so a rerun skips finished parts and
 * resumes tracking a submitted job instead of resubmitting it. Failures are mapped to ABORTED, to
 * a printer-reported state, or to ERROR with a reason.
 */
package com.velvenia.print.submission;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.PrinterCapabilityRegistry;
import com.velvenia.device.physical.EnvisionwarePhysicalDevice;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.Event;
import com.velvenia.event.ServerTime;
import com.velvenia.event.service.DocumentService;
import com.velvenia.logging.Log;
import com.velvenia.print.DebugFilesRepository;
import com.velvenia.print.Document;
import com.velvenia.print.DocumentState;
import com.velvenia.print.DocumentStateReason;
import com.velvenia.print.PrintJobRequestAdapter;
import com.velvenia.print.PrintJobRequestWithMedia;
import com.velvenia.print.TimestampedDocumentId;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.models.MimeType;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.print.repositories.DocumentPartsRepository;
import com.velvenia.registry.AbortDocumentRegistry;
import com.velvenia.registry.PrintProgressRegistry;
import com.velvenia.utils.ThreadUtils;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

import static com.velvenia.utils.json.JsonKeyValuePair.concat;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static com.velvenia.utils.json.JsonKeyValuePair.kvStrings;
import static com.velvenia.utils.json.JsonKeyValuePair.toJsonObject;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

@Singleton
public class SubmitService {
    private final DocumentService documentService;
    private final PrintProgressRegistry printProgressRegistry;
    private final DocumentPartsRepository documentPartsRepository;
    private final PrintJobRequestAdapter requestAdapter;
    private final SubmitExpiration submitExpiration;
    private final AbortDocumentRegistry abortDocumentRegistry;
    private final PrinterCapabilityRegistry deviceCapabilityRegistry;
    private final DeviceRegistry deviceRegistry;
    private final DebugFilesRepository debugFilesRepository;

    @Inject
    SubmitService(
            DocumentService documentService,
            PrintProgressRegistry printProgressRegistry,
            DocumentPartsRepository documentPartsRepository,
            PrintJobRequestAdapter requestAdapter,
            SubmitExpiration submitExpiration,
            AbortDocumentRegistry abortDocumentRegistry,
            PrinterCapabilityRegistry deviceCapabilityRegistry,
            DeviceRegistry deviceRegistry,
            DebugFilesRepository debugFilesRepository
    ) {
        this.documentService = documentService;
        this.printProgressRegistry = printProgressRegistry;
        this.documentPartsRepository = documentPartsRepository;
        this.requestAdapter = requestAdapter;
        this.submitExpiration = submitExpiration;
        this.abortDocumentRegistry = abortDocumentRegistry;
        this.deviceCapabilityRegistry = deviceCapabilityRegistry;
        this.deviceRegistry = deviceRegistry;
        this.debugFilesRepository = debugFilesRepository;
    }

    /**
     * Exhaustive over the four job statuses, so adding a status value breaks compilation instead
     * of falling through.
     */
    private static DocumentState convert(PrintJobStatus.Status status) {
        return switch (status) {
            case QUEUED -> DocumentState.QUEUED;
            case IN_PROGRESS -> DocumentState.IN_PROGRESS;
            case DONE -> DocumentState.DONE;
            case ERROR -> DocumentState.ERROR;
        };
    }

    /**
     * Exceptions thrown while submitting are caught here and published as the document's state.
     * The document goes to IN_PROGRESS first and ends in DONE, DELIVERED_TO_THIRD_PARTY, ABORTED
     * or a state mapped from the failure.
     */
    public void submitDocumentParts(
        Event referenceEvent,
        Instant timestamp,
        UUID taskId,
        PhysicalDevice device,
        Document document,
        @Nullable String envisionwareUserId
    ) {
        UUID documentId = document.documentId();

        documentService.publishStateChange(referenceEvent, documentId, DocumentState.IN_PROGRESS);

        try {
            // A device with no printer for this document yields ERROR with reason
            // DOCUMENT_UNPRINTABLE through the PrintJobFailedException branch.
            Printer printer = device
                .getPrinterForDocument(document)
                .orElseThrow(() -> new PrintJobFailedException(PrintJobStatus.Status.ERROR, DocumentStateReason.DOCUMENT_UNPRINTABLE));

            // For Envisionware devices, a null envisionwareUserId makes requireNonNull throw
            // NullPointerException, which lands in the generic catch as ERROR; other devices
            // always use the fixed username.
            boolean isEnvisionwarePrinter = device instanceof EnvisionwarePhysicalDevice;

            // Envisionware printers use the Envisionware user id as username.
            String username = isEnvisionwarePrinter ? Objects.requireNonNull(envisionwareUserId) : "Velvenia";

            PrinterCapabilities capabilities = deviceCapabilityRegistry.getPrinterCapabilities(printer);

            // The SubmitContext constructor loads the preprocessed parts and device formats, so
            // failures there are also caught below.
            trySubmitDocumentParts(new SubmitContext(timestamp, taskId, printer, document, username, isEnvisionwarePrinter), capabilities);

            // Reached only after every remaining part's job ended with status DONE.
            DocumentState finalState = isEnvisionwarePrinter ? DocumentState.DELIVERED_TO_THIRD_PARTY : DocumentState.DONE;
            documentService.publishStateChange(referenceEvent, documentId, finalState);
        } catch (DocumentAbortedException e) {
            Log.info(e, "document_aborted", kv("documentId", document.documentId()));
            documentService.publishStateChange(referenceEvent, documentId, DocumentState.ABORTED);
        } catch (PrintJobFailedException e) {
            Log.error(
                e,
                "document_failed",
                kv("documentId", documentId),
                kv("status", e.status.toString()),
                kv("reason", Objects.toString(e.reason, null))
            );
            // The printer's final job status is converted as is, so a stream that ends on QUEUED
            // or IN_PROGRESS publishes that state together with its reason.
            documentService.publishStateChangeWithReason(referenceEvent, documentId, convert(e.status), e.reason);
        } catch (Exception e) {
            // Covers everything else, such as a submit that failed or timed out, which
            // submitPrintJob wraps in RuntimeException, or an OperationFailedException from status
            // tracking; the reason is derived from the exception.
            DocumentStateReason reason = DocumentStateReason.fromThrowable(e);

            Log.error(
                e,
                "document_failed",
                kv("documentId", documentId),
                kv("reason", Objects.toString(reason, null))
            );
            documentService.publishStateChangeWithReason(referenceEvent, documentId, DocumentState.ERROR, reason);
        }
    }

    /**
     * Starts at the partsDone count stored for this taskId; for example, with four parts and
     * partsDone 2, only the parts at indexes 2 and 3 are sent.
     */
    private void trySubmitDocumentParts(
        SubmitContext context,
        PrinterCapabilities capabilities
    ) throws PrintJobFailedException, DocumentAbortedException {
        PrintProgressRegistry.Status status = printProgressRegistry.getStatus(context.taskId);

        int partsLength = context.parts.size();
        for (int i = status.partsDone; i < partsLength; i ++) {
            // Abort is checked only before each part, keyed by document id and task timestamp, so
            // a part already submitted is tracked to completion before the abort takes effect.
            if (abortDocumentRegistry.isDocumentAborted(TimestampedDocumentId.of(context.document.documentId(), context.timestamp))) {
                throw new DocumentAbortedException();
            }

            submitPartAndWait(new PartContext(i, context), capabilities);
        }
    }

    /**
     * Submits or reuses one part's print job, waits for its final status and then advances the
     * registry. A failed status or submit throws before the registry advances, so partsDone never
     * counts a failed part.
     */
    private void submitPartAndWait(PartContext context, PrinterCapabilities capabilities) throws PrintJobFailedException {
        PrintProgressRegistry.Status status = printProgressRegistry.getStatus(context.submitContext.taskId);

        // A job recorded by an earlier run of this part is tracked again rather than resubmitted,
        // because orElseGet submits only when none is stored.
        PrintJob currentPrintJob = status
            .currentPrintJob
            .orElseGet(() -> submitPrintJob(context, capabilities));

        trackJob(context, currentPrintJob);

        // Set progress to next part
        PrintProgressRegistry.Status newStatus = status
            .withPartsDone(status.partsDone + 1)
            .withCurrentPrintJob(Optional.empty());
        // Advancing partsDone and clearing the job together keeps a rerun from tracking this
        // part's finished job again.
        printProgressRegistry.setStatus(context.submitContext.taskId, newStatus);
    }

    /**
     * Builds the request from the part, device formats and username, submits it on a background
     * thread, and waits no later than the submit deadline. It records the returned job in the
     * registry before tracking starts.
     */
    private PrintJob submitPrintJob(PartContext context, PrinterCapabilities capabilities) {
        Log.info("submitting_print_job", context.toJson());

        PrintJobRequestWithMedia request = requestAdapter.adaptDocument(
            context.submitContext.document,
            context.getPart(),
            context.submitContext.shouldScale,
            context.submitContext.mimeType,
            context.submitContext.ippDocumentFormatOverride,
            context.submitContext.username,
            context.submitContext.isEnvisionwarePrinter
        );

        // Debug to print queue
        if (DebugFilesRepository.ENABLED) {
            String extension = "pdf";
            // Debug files are named by zero-based part index, for example print-job-0.ps for a
            // PostScript first part; other formats get pdf.
            if (request.media().getMimeType() == MimeType.POSTSCRIPT) {
                extension = "ps";
            }

            String name = "print-job-%d.%s".formatted(context.partIndex, extension);
            debugFilesRepository.saveFile(context.submitContext.document.documentId(), name, request.media().getData());
        }

        // Submit and measure job submit time in background
        var printJobFuture = ThreadUtils.submit(() -> {
            var start = Instant.now();

            var submittedJob = context.submitContext.printer.submitJob(request.request(), capabilities);

            var duration = java.time.Duration.between(start, Instant.now());

            var json = context.toJson();
            long fileSize = request.media().getSize();
            double seconds = duration.toNanos() / 1e9;
            json.addProperty("fileSizeBytes", fileSize);
            json.addProperty("timeSeconds", seconds);
            // Example: 1,000,000 bytes sent in 2 seconds give 8,000,000 bits over 2 seconds, which
            // is 4,000,000 bits per second.
            json.addProperty("bitsPerSecond", (8L * fileSize) / seconds);
            Log.info("print_job_submitted", json);

            return submittedJob;
        });

        // Wait max till expiration
        Instant expiry = submitExpiration.getExpiration(context.submitContext.document, ServerTime.now());
        PrintJob printJob;
        try {
            // The deadline is recomputed from the current time, so it is the earlier of now plus
            // the job allowance and the document's creation plus the document allowance.
            // ServerTime.until gives the remaining milliseconds as the wait bound.
            printJob = printJobFuture.get(ServerTime.until(expiry, ChronoUnit.MILLIS), MILLISECONDS);
        } catch (Exception e) {
            // A submission still running past the expiry is cancelled and its thread interrupted.
            printJobFuture.cancel(true);
            Log.error(e, "print_job_failed", context.toJson());
            // Wrapped as unchecked so it reaches the generic catch in submitDocumentParts and
            // yields ERROR.
            throw new RuntimeException(e);
        }

        // Store print job in registry
        PrintProgressRegistry.Status status = printProgressRegistry.getStatus(context.submitContext.taskId);
        // Stored before tracking, so a rerun that starts mid-tracking finds this job and does not
        // submit the part again.
        PrintProgressRegistry.Status newStatus = status.withCurrentPrintJob(Optional.of(printJob));
        printProgressRegistry.setStatus(context.submitContext.taskId, newStatus);

        return printJob;
    }

    /**
     * Blocks until the printer's status stream completes and takes its last emission; only DONE
     * lets the part count as finished.
     */
    private void trackJob(PartContext context, PrintJob printJob) throws PrintJobFailedException {
        PrintJobStatus finalStatus;

        try {
            finalStatus = context
                    .submitContext
                    .printer
                    .getJobStatus$(printJob)
                    .doOnNext(jobStatus -> logPrintJobStatusUpdate(context, jobStatus))
                    .blockingLast();
        } catch (OperationFailedException e) {
            logPrintJobStatusError(context, e);
            throw new RuntimeException(e);
        } catch (ConnectionException e) {
            logPrintJobStatusError(context, e);
            // A lost connection while tracking is reported as ERROR with reason PRINTER_OFFLINE,
            // while the OperationFailedException above becomes a generic error.
            throw new PrintJobFailedException(PrintJobStatus.Status.ERROR, DocumentStateReason.PRINTER_OFFLINE);
        }

        var status = finalStatus.status();
        if (status != PrintJobStatus.Status.DONE) {
            // The reason comes from the IPP reasons attached to the final status.
            throw new PrintJobFailedException(status, DocumentStateReason.fromIppReasons(finalStatus.ippReasons()));
        }
    }

    private void logPrintJobStatusError(PartContext context, Exception e) {
        Log.error(e, "print_job_status_error", context.toJson());
    }

    private void logPrintJobStatusUpdate(PartContext context, PrintJobStatus status) {
        Log.info(
                "print_job_status_update",
                concat(
                        context.toJson(),
                        kv("status", status.status().toString()),
                        kvStrings("ippReasons", status.ippReasons())
                )
        );
    }

    /**
     * Signals a document aborted between parts; submitDocumentParts turns it into ABORTED.
     */
    private static class DocumentAbortedException extends Exception { }

    /**
     * Carries the job status and reason that submitDocumentParts publishes.
     */
    private static class PrintJobFailedException extends Exception {
        public final PrintJobStatus.Status status;
        public final DocumentStateReason reason;

        public PrintJobFailedException(PrintJobStatus.Status status, DocumentStateReason reason) {
            this.status = status;
            this.reason = reason;
        }
    }

    /**
     * Lombok generates the two-argument constructor from the final fields, used as new
     * PartContext(i, context).
     */
    @Data
    private static final class PartContext {
        public final int partIndex;
        public final SubmitContext submitContext;

        public SplitFile.Part getPart() {
            return submitContext.parts.get(partIndex);
        }

        /**
         * The part number is one-based for logs, so partIndex 0 of 3 logs part 1 with totalParts
         * 3.
         */
        public JsonObject toJson() {
            return toJsonObject(
                kv("documentId", submitContext.document.documentId()),
                kv("part", partIndex + 1),
                kv("totalParts", submitContext.parts.size())
            );
        }
    }

    /**
     * Non-static so its constructor can use the enclosing service's parts repository and device
     * registry; everything it holds is fixed for one document submission.
     */
    private class SubmitContext {
        private final Instant timestamp;
        private final UUID taskId;
        private final Printer printer;
        private final Document document;
        private final List<SplitFile.Part> parts;
        private final boolean shouldScale;
        private final MimeType mimeType;
        private final MimeType ippDocumentFormatOverride;
        private final String username;
        private final boolean isEnvisionwarePrinter;

        public SubmitContext(
                Instant timestamp,
                UUID taskId,
                Printer printer,
                Document document,
                String username,
                boolean isEnvisionwarePrinter
        ) {
            this.timestamp = timestamp;
            this.taskId = taskId;
            this.printer = printer;
            this.document = document;

            // The second argument is true for non-Envisionware devices. The resulting parts list
            // and scale flag are shared by every part of the document.
            SplitFile file = documentPartsRepository.getPreprocessedFile(document, !isEnvisionwarePrinter);
            this.parts = file.parts();
            this.shouldScale = file.shouldScale();

            // Formats are looked up by the document's deviceId, not by the resolved printer.
            this.mimeType = deviceRegistry.getMimeType(document.deviceId());
            this.ippDocumentFormatOverride = deviceRegistry.getIppDocumentFormatOverride(document.deviceId());
            this.username = username;
            this.isEnvisionwarePrinter = isEnvisionwarePrinter;
        }
    }
}
