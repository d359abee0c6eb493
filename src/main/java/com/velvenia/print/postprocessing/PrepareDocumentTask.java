/*
 * Consumes PreparePrintJob tasks. It loads the job's documents and resolves the printer from the
 * first document's device. It then either marks the batch expired, or marks it queued and
 * republishes it as a SubmitDocumentsJob on that printer's submit queue. Tasks are consumed
 * concurrently, and every failure inside prepare is caught in handleTask and turned into an ERROR
 * state for all document ids in the task.
 */
package com.velvenia.print.postprocessing;

import com.google.inject.Inject;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.Devices;
import com.velvenia.event.service.DocumentService;
import com.velvenia.logging.Log;
import com.velvenia.print.ContextAwareTaskSubscriber;
import com.velvenia.print.Document;
import com.velvenia.print.DocumentState;
import com.velvenia.print.DocumentStateReason;
import com.velvenia.print.Expiration;
import com.velvenia.print.model.PreparePrintJob;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.print.queue.SubmitQueues;
import com.velvenia.print.repositories.DocumentRepository;
import com.velvenia.queue.Queue;
import com.velvenia.taskqueue.ConsumptionConfig;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskQueueService;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

public class PrepareDocumentTask extends ContextAwareTaskSubscriber<PreparePrintJob> {

    private final DocumentRepository documentRepository;
    private final DocumentService documentService;
    private final TaskQueueService taskQueueService;
    private final SubmitQueues submitQueues;

    private final ConsumptionConfig<PreparePrintJob> config;
    private final Devices devices;

    @Inject
    PrepareDocumentTask(final DocumentRepository documentRepository,
                        final DeviceRegistry deviceRegistry,
                        final DocumentService documentService,
                        final TaskQueueService taskQueueService,
                        final Queue<PreparePrintJob> source,
                        final SubmitQueues submitQueues) {
        this.documentRepository = documentRepository;
        // The device list is fetched once here and reused for every task.
        this.devices = deviceRegistry.getDevices();
        this.documentService = documentService;
        this.taskQueueService = taskQueueService;
        this.submitQueues = submitQueues;
        this.config = ConsumptionConfig.builder(source)
                .concurrent(true)
                .build();
    }

    @Override
    public String getName() {
        return "PreparePrintJob handler";
    }

    @Override
    public void handleTask(Task<PreparePrintJob> task) {
        // Any exception ends here and is reported as DOWNLOAD_ERROR whatever its cause, including
        // a failed or interrupted document lookup or an empty id list, where documents.get(0)
        // throws.
        try {
            prepare(task);
        } catch (Exception e) {
            final List<UUID> documentIds = task.getDetails().documentIds();
            Log.error(e,
                    "documents_prepare_failed",
                    JsonKeyValuePair.kvUUIDs("documentIds", documentIds));
            publishDocumentStates(task, DocumentState.ERROR, DocumentStateReason.DOWNLOAD_ERROR);
        }
    }

    private List<Document> getDocuments(Task<PreparePrintJob> task)
            throws ExecutionException, InterruptedException {
        final var documents = new ArrayList<Document>();
        // Lookups run one after another, and each blocks on its future until it completes; a
        // failed lookup surfaces as ExecutionException.
        for (UUID documentId : task.getDetails().documentIds()) {
            documents.add(documentRepository.get(documentId).get());
        }
        return documents;
    }

    private void prepare(Task<PreparePrintJob> task)
            throws ExecutionException, InterruptedException {
        final List<Document> documents = getDocuments(task);
        // The whole batch is routed by the first document's device; if that device is not in the
        // registry, ifPresent skips it and the task ends without publishing any state.
        final DeviceId printerId = documents.get(0).deviceId();
        devices.getDeviceById(printerId)
                .ifPresent(p -> prepare(task, documents, p.getPrinterUri()));
    }

    private void prepare(Task<PreparePrintJob> task,
                         List<Document> documents,
                         URI printerUri) {
        // Expiry is judged on the first document only, and when it holds, every document in the
        // task is set to ERROR.
        if (Expiration.isExpired(documents.get(0))) {
            handleExpiredDocuments(task);
        } else {
            final List<UUID> documentIds = documents.stream()
                    .map(Document::documentId)
                    .collect(Collectors.toList());
            Log.info("documents_resolved",
                    JsonKeyValuePair.kvUUIDs("documentIds", documentIds),
                    JsonKeyValuePair.kv("deviceId", documents.get(0).deviceId()));
            // Documents are marked QUEUED before the submit job is published.
            publishDocumentsQueued(task);

            final var details = new SubmitDocumentsJob(documents,
                    documents.get(0).deviceId(),
                    task.getDetails().envisionwareUserId()
            );
            enqueue(task, details, printerUri);
        }
    }

    private void enqueue(Task<PreparePrintJob> task,
                         SubmitDocumentsJob details,
                         URI printerUri) {
        // Each printer URI maps to its own submit queue, and the new task context carries the
        // original task and event along with the submit details.
        final Queue<SubmitDocumentsJob> queue = submitQueues.getSubmitDocumentsJobsQueue(printerUri);
        taskQueueService.publishTask(queue, new Task.Context<>(task, task.getEvent(), details));
    }

    private void handleExpiredDocuments(Task<PreparePrintJob> task) {
        final List<UUID> documentIds = task.getDetails().documentIds();
        publishDocumentStates(task, DocumentState.ERROR, DocumentStateReason.DOCUMENT_EXPIRED);
        Log.error("documents_expired",
                JsonKeyValuePair.kvUUIDs("documentIds", documentIds),
                JsonKeyValuePair.kv("maxAgeSeconds", Expiration.DOCUMENT.toSeconds()));
    }

    private void publishDocumentsQueued(Task<PreparePrintJob> task) {
        // QUEUED carries a null reason.
        publishDocumentStates(task, DocumentState.QUEUED, null);
    }

    /**
     * States are published for each id in the task details rather than for the loaded documents,
     * so this also works when loading failed.
     */
    private void publishDocumentStates(Task<PreparePrintJob> task, DocumentState state, DocumentStateReason reason) {
        task.getDetails()
                .documentIds()
                .forEach(documentId -> documentService.publishStateChangeWithReason(task.getEvent(), documentId, state, reason));
    }

    @Override
    public ConsumptionConfig<PreparePrintJob> getConfig() {
        return config;
    }

}
