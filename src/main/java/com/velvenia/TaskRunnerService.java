/*
 * Guava idle service that registers a set of task subscribers with the task queue on start-up and
 * stops the whole queue on shutdown. The set holds a prepare-document task, one submit-documents
 * task per physical device, a track-printer task and a scan-next-pages task. The device list is
 * read once, at start-up, so the registry must already be populated when startUp runs.
 */
package com.velvenia;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.print.PrintTaskFactory;
import com.velvenia.print.model.SubmitDocumentsJob;
import com.velvenia.scan.ScanTaskFactory;
import com.velvenia.taskqueue.TaskQueueService;
import com.velvenia.taskqueue.TaskSubscriber;

import java.util.HashSet;
import java.util.Set;

@Singleton
public class TaskRunnerService extends AbstractIdleService {
  private final TaskQueueService taskQueue;
  private final DeviceRegistry deviceRegistry;
  private final ScanTaskFactory scanTaskFactory;
  private final PrintTaskFactory printTaskFactory;

  @Inject
  public TaskRunnerService(
      TaskQueueService taskQueue,
      DeviceRegistry deviceRegistry,
      ScanTaskFactory scanTaskFactory,
      PrintTaskFactory printTaskFactory) {
    this.taskQueue = taskQueue;
    this.deviceRegistry = deviceRegistry;
    this.scanTaskFactory = scanTaskFactory;
    this.printTaskFactory = printTaskFactory;
  }

  private static TaskSubscriber<SubmitDocumentsJob> createSubmitPrintJobsSubscriber(
      PrintTaskFactory printTaskFactory, PhysicalDevice device) {
    return printTaskFactory.createSubmitDocumentsTask(device);
  }

  @Override
  protected void startUp() throws Exception {
    // Every subscriber in the set is added to the queue in one pass, before Guava reports the
    // service as running.
    getTaskSubscribers().forEach(taskQueue::addSubscriber);
  }

  @Override
  protected void shutDown() throws Exception {
    // Stops the queue itself rather than removing the subscribers added in startUp.
    taskQueue.stop();
  }

  private Set<TaskSubscriber<?>> getTaskSubscribers() {
    // A HashSet keeps only one of any subscribers that are equal, so how duplicates are handled
    // depends on TaskSubscriber's equals.
    var subscribers = new HashSet<TaskSubscriber<?>>();
    subscribers.add(printTaskFactory.createPrepareDocumentTask());
    deviceRegistry
        .getDevices()
        .getPhysicalDevices()
        .forEach(
            physicalDevice ->
                subscribers.add(
                    createSubmitPrintJobsSubscriber(printTaskFactory, physicalDevice)));
    subscribers.add(printTaskFactory.createTrackPrinterTask());
    subscribers.add(scanTaskFactory.createScanNextPagesTask());

    return subscribers;
  }
}
