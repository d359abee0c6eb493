/*
 * Consumes submission jobs from the queue of one physical printer, one job at a time, and sends
 * each job's documents to that printer in list order. handleTask first derives a deadline from the
 * job's first document. It then holds an internal device lock, polling once per second until that
 * deadline, while SubmitService submits every remaining document. Progress is read from and
 * written to PrintProgressRegistry under the job's taskId, so a repeated task resumes at the first
 * unfinished document. Any exception that escapes lock acquisition or submission is logged and
 * turns every document of the job to ERROR.
 */
package com.velvenia.print.submission;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvenia.device.lock.LockRepository;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.Event;
import com.velvenia.event.ServerTime;
import com.velvenia.event.service.DocumentService;
import com.velvenia.logging.Log;
import com.velvenia.print.ContextAwareTaskSubscriber;
import com.velvenia.print.Document;
import com.velvenia.print.DocumentState;
import com.velvenia.print.exception.DocumentExpiredException;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.print.queue.SubmitQueues;
import com.velvenia.queue.Queue;
import com.velvenia.registry.PrintProgressRegistry;
import com.velvenia.taskqueue.ConsumptionConfig;
import com.velvenia.taskqueue.Task;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static com.velvenia.utils.json.JsonKeyValuePair.kvUUIDs;

public class SubmitDocumentsTask extends ContextAwareTaskSubscriber<SubmitDocumentsJob> {
    private final PhysicalDevice device;
    private final ConsumptionConfig<SubmitDocumentsJob> consumptionConfig;
    private final SubmitExpiration submitExpiration;
    private final SubmitService submitService;
    private final LockRepository lockRepository;
    private final PrintProgressRegistry printProgressRegistry;
    private final DocumentService documentService;

    @Inject
    SubmitDocumentsTask(
            @Assisted PhysicalDevice device,
            SubmitQueues submitQueues,
            SubmitExpiration submitExpiration,
            SubmitService submitService,
            LockRepository lockRepository,
            PrintProgressRegistry printProgressRegistry,
            DocumentService documentService
    ) {
        this.device = device;
        this.lockRepository = lockRepository;
        // Each printer URI has its own queue, so this subscriber only sees jobs for the device it
        // was created with.
        Queue<SubmitDocumentsJob> submitQueue = submitQueues.getSubmitDocumentsJobsQueue(device.getPrinterUri());
        this.consumptionConfig = ConsumptionConfig.<SubmitDocumentsJob>builder(submitQueue)
                // Only submit one Document at a time
                .concurrent(false)
                .build();
        this.submitExpiration = submitExpiration;
        this.submitService = submitService;
        this.printProgressRegistry = printProgressRegistry;
        this.documentService = documentService;
    }

    @Override
    public String getName() {
        return "SubmitDocumentsJob handler: " + device.getPrinterUri();
    }

    /**
     * Keeps the list order of the documents; the result only tags log entries.
     */
    private List<UUID> getIds(List<Document> documents) {
        return documents.stream()
                .map(Document::documentId)
                .collect(Collectors.toList());
    }

    @Override
    public void handleTask(Task<SubmitDocumentsJob> task) {
        // Computed before the try block, so a job with an empty document list throws
        // IndexOutOfBoundsException out of handleTask without reaching handleException.
        Instant expiry = getExpiration(task);

        try {
            // The lock is a try-with-resources resource inside the outer try, so it is closed
            // after the last document, or on failure before handleException publishes error
            // states.
            try (var lock = awaitPrinterAvailability(expiry, task)) {
                submitAllDocuments(task, device);
            }
        } catch (Exception e) {
            handleException(task, e);
        }
    }

    private void handleException(Task<SubmitDocumentsJob> task, Exception e) {
        List<Document> documents = task.getDetails().documents;

        Log.error(
            e, "failed_to_submit",
            kvUUIDs("documentIds", getIds(documents)),
            kv("deviceId", task.getDetails().printerId)
        );

        // Publishes ERROR for each document in the job, regardless of the progress recorded in the
        // registry.
        markDocumentsAsError(task);
    }

    public void markDocumentsAsError(Task<SubmitDocumentsJob> task) {
        Event referenceEvent = task.getEvent();
        List<Document> documents = task.getDetails().documents;

        for (Document document : documents) {
            documentService.publishStateChange(
                    referenceEvent,
                    document.documentId(),
                    DocumentState.ERROR
            );
        }

    }

    private void submitAllDocuments(Task<SubmitDocumentsJob> task, PhysicalDevice device) {
        UUID taskId = task.getDetails().taskId;
        // The registry entry for this taskId records how many documents a previous run finished,
        // and its documentsDone is the start index.
        PrintProgressRegistry.Status status = printProgressRegistry.getStatus(taskId);

        List<Document> documents = task.getDetails().documents;

        int documentCount = documents.size();

        // For example, with three documents and documentsDone 1, only indexes 1 and 2 are
        // submitted.
        for (int i = status.documentsDone; i < documentCount; i++) {
            Document document = documents.get(i);
            submitPrintJobAndWait(task, device, document);

            // Recording documentsDone with partsDone 0 and no current print job makes the next
            // document begin at its first part and never reuse the previous document's print job.
            printProgressRegistry.setStatus(taskId, PrintProgressRegistry.Status.builder()
                    .documentsDone(i + 1)
                    .partsDone(0)
                    .currentPrintJob(Optional.empty())
                    .build()
            );
        }
    }

    private void submitPrintJobAndWait(Task<SubmitDocumentsJob> task, PhysicalDevice device, Document document) {
        submitService.submitDocumentParts(
                task.getEvent(),
                task.getTimestamp(),
                task.getDetails().taskId,
                device,
                document,
                task.getDetails().envisionwareUserId
        );
    }

    /**
     * Returns a held lock or throws. A scan document first gets one chance at lockInternal with
     * its lockId. On failure, or for any other document, lockInternalWithoutExternalLock is
     * retried once per second until the deadline, and then DocumentExpiredException is thrown.
     */
    private LockRepository.InternalDeviceLock awaitPrinterAvailability(Instant expiry, Task<SubmitDocumentsJob> task) throws InterruptedException, DocumentExpiredException {
        List<Document> documents = task.getDetails().documents;

        // Try locking from normal scan-device if first document is scan.
        Document firstDocument = documents.get(0);
        try {
            if (firstDocument.isScan()) {
                return lockRepository.lockInternal(device, firstDocument.lockId());
            }
        } catch (LockRepository.InternalDeviceLockException ignored) { }

        int tries = 0;

        // If the deadline has already passed, the loop body never runs and the method throws at
        // once.
        while (ServerTime.isBefore(expiry)) {
            try {
                return lockRepository.lockInternalWithoutExternalLock(device);
            } catch (LockRepository.InternalDeviceLockException ignored) { }

            // Printer occupied. Log and wait
            logOccupied(tries++, task);
            // An interrupt here propagates as InterruptedException and ends in handleException.
            TimeUnit.SECONDS.sleep(1);
        }

        throw new DocumentExpiredException("Could not get internal lock before document expired.");
    }

    private void logOccupied(int tries, Task<SubmitDocumentsJob> task) {
        // Log every 2 minutes
        boolean every2Minutes = (tries % (60 * 2)) == 0;

        // tries grows by one per roughly one-second wait, so warnings go out at tries 0, 120, 240
        // and so on.
        if (every2Minutes) {
            Log.warn(
                "device_occupied",
                kvUUIDs("documentIds", getIds(task.getDetails().documents)),
                kv("deviceId", task.getDetails().printerId),
                kv("tries", tries)
            );

        }
    }

    private Instant getExpiration(Task<SubmitDocumentsJob> task) {
        Document firstDocument = task.getDetails().documents.get(0);
        // The deadline is the earlier of now plus the job allowance and the first document's
        // creation time plus the document allowance, and it governs locking for the whole job.
        return submitExpiration.getExpiration(firstDocument, ServerTime.now());
    }

    @Override
    public ConsumptionConfig<SubmitDocumentsJob> getConfig() {
        return consumptionConfig;
    }
}
