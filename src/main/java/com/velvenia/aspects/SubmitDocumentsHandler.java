/*
 * Queues a PreparePrintJob for documents submitted to a known printer, then confirms the
 * submission. An idempotency key keeps a key the registry already holds from queueing a second
 * job. Requests for an unknown printer id are dropped without a reply. A repeated key is confirmed
 * again without queueing. If queueing throws, the key is released and the exception rethrown. The
 * optional user id is fetched from the sensitive data service only when the event carries its
 * reference id.
 */
package com.velvenia.aspects;

import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.service.DocumentService;
import com.velvenia.event.service.SensitiveDataService;
import com.velvenia.logging.Log;
import com.velvenia.print.model.PreparePrintJob;
import com.velvenia.queue.Queue;
import com.velvenia.registry.SubmittedJobsRegistry;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskQueueService;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

@Singleton
public class SubmitDocumentsHandler implements SingleEventHandler {
  private final TaskQueueService taskQueueService;
  private final Queue<PreparePrintJob> queue;
  private final DocumentService documentService;
  private final DeviceRegistry deviceRegistry;
  private final SubmittedJobsRegistry submittedJobsRegistry;
  private final SensitiveDataService sensitiveDataService;

  @Inject
  public SubmitDocumentsHandler(TaskQueueService taskQueueService,
                                Queue<PreparePrintJob> queue,
                                DocumentService documentService,
                                DeviceRegistry deviceRegistry,
                                SubmittedJobsRegistry submittedJobsRegistry,
                                SensitiveDataService sensitiveDataService) {
    this.taskQueueService = taskQueueService;
    this.queue = queue;
    this.documentService = documentService;
    this.deviceRegistry = deviceRegistry;
    this.submittedJobsRegistry = submittedJobsRegistry;
    this.sensitiveDataService = sensitiveDataService;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.SUBMIT_DOCUMENTS;
  }

  @Override
  public void handle(Event event) {
    final DeviceId deviceId = event.get("deviceId", DeviceId.class);

    // Checked before the other fields are read, so requests for unknown printers never touch the
    // submission registry.
    if (!deviceRegistry.getDevices().hasPrinterWithId(deviceId)) {
      Log.debug("Ignoring SUBMIT.DOCUMENTS for unknown device id: %s", deviceId);
      return;
    }

    // The anonymous TypeToken keeps the generic element type, so the ids are read as a List of
    // UUIDs.
    final List<UUID> documentIds = event.get("documentIds", new TypeToken<List<UUID>>() {}.getType());
    // Fetched before the idempotency check, so a duplicate request still calls the sensitive data
    // service when it carries a reference id.
    final String envisionwareUserId = getEnvisionwareUserId(event);
    final String idempotencyKey = event.get("idempotencyKey", String.class);

    // A false result means the registry already holds this key and the request is a duplicate.
    boolean success = submittedJobsRegistry.addSubmissionEntry(idempotencyKey);
    if (!success) {
      Log.info("duplicate_submit_documents",
              JsonKeyValuePair.kv("idempotencyKey", idempotencyKey));

      // Already submitted: confirm the submission again without queueing a new job
      documentService.publishDocumentsSubmitted(event, documentIds);
      return;
    }

    Log.info("submit_request",
            JsonKeyValuePair.kvUUIDs("documentIds", documentIds),
            JsonKeyValuePair.kv("deviceId", deviceId));

    try {
      taskQueueService.publishTask(queue, Task.Context.create(event, new PreparePrintJob(documentIds, envisionwareUserId)));
    } catch (RuntimeException e) {
      // The key is released again, so a retry with it queues the job instead of only confirming.
      submittedJobsRegistry.removeSubmissionEntry(idempotencyKey);
      throw e;
    }
    // Confirmation follows queueing, so a failure while publishing the task leaves the request
    // unconfirmed.
    documentService.publishDocumentsSubmitted(event, documentIds);
  }

  @Nullable
  private String getEnvisionwareUserId(Event event) {
    // Without a reference id in the event the service is not called and the job gets a null user
    // id; otherwise the stored string is fetched by that id.
    return event.getOptional("envisionwareUserIdSensitiveDataId", String.class)
            .map(id -> sensitiveDataService.fetchString(id, SensitiveDataService.Type.ENVISIONWARE_USER_ID))
            .orElse(null);
  }
}
