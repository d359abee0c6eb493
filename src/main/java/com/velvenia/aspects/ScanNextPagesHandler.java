/*
 * Turns a SCAN.NEXT.PAGES request into a queued ScanNextPagesJob carrying the event's scan and
 * lock ids. This happens only when the scan's device is a scanner the registry knows. The device
 * id comes from the scan cached in the repository, not from the event, so the scan must already be
 * cached. A lookup that fails or is interrupted surfaces from handle as a ScanException. The job
 * itself runs later through the task queue service, with the originating event as its context.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.logging.Log;
import com.velvenia.queue.Queue;
import com.velvenia.scan.Scan;
import com.velvenia.scan.exceptions.ScanException;
import com.velvenia.scan.model.ScanNextPagesJob;
import com.velvenia.scan.repositories.ScanRepository;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskQueueService;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

@Singleton
public class ScanNextPagesHandler implements SingleEventHandler {
  private final TaskQueueService taskQueueService;
  private final Queue<ScanNextPagesJob> queue;
  private final DeviceRegistry deviceRegistry;
  private final ScanRepository scanRepository;

  @Inject
  public ScanNextPagesHandler(TaskQueueService taskQueueService,
                              Queue<ScanNextPagesJob> queue,
                              DeviceRegistry deviceRegistry,
                              ScanRepository scanRepository) {
    this.taskQueueService = taskQueueService;
    this.queue = queue;
    this.deviceRegistry = deviceRegistry;
    this.scanRepository = scanRepository;
  }

  @Override
  public ConsumedEventName getSupportedEvent() {
    return ConsumedEventName.SCAN_NEXT_PAGES;
  }

  @Override
  public void handle(Event event) {
    final UUID scanId = event.get("scanId", UUID.class);
    // Waits on the repository's future for the cached scan before its device id can be checked.
    final DeviceId deviceId = tryGetScan(scanId).getDeviceId();
    if (deviceRegistry.getDevices().getScannerById(deviceId).isEmpty()) {
      Log.debug("Received 'SCAN.NEXT.PAGES' event but no scanner know by device %s; Ignoring", deviceId);
      return;
    }
    // The lock id is read only after the device check and is passed, unchanged, into the job
    // beside the scan id.
    final UUID lockId = event.get("lockId", UUID.class);
    Log.debug("Scan next page request received for scan id %s with lock %s.", scanId, lockId);
    taskQueueService.publishTask(queue, Task.Context.create(event, new ScanNextPagesJob(scanId, lockId)));
  }

  /**
   * Interruption and lookup failure are both wrapped into ScanException; the thread's interrupt
   * flag is restored first.
   */
  private Scan tryGetScan(UUID scanId) {
    try {
      return scanRepository.get(scanId).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ScanException(e);
    } catch (ExecutionException e) {
      throw new ScanException(e);
    }
  }
}
