/*
 * Periodically enqueues a printer-status tracking request for every physical device the registry
 * reports at start-up. Starting the service gives each device its own repeating job on a 30-second
 * schedule. Each run publishes a TrackPrinter task carrying that device's printer URI onto the
 * injected queue. A failure while publishing is logged and swallowed, so the device's job keeps
 * its schedule. Shutting down cancels every job and interrupts any that is mid-run.
 */
package com.velvenia.print.tracking;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.Event;
import com.velvenia.logging.Log;
import com.velvenia.print.model.TrackPrinter;
import com.velvenia.queue.Queue;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskQueueService;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public class PrinterTrackingService extends AbstractIdleService {

    private final TaskQueueService taskQueueService;
    private final Queue<TrackPrinter> queue;
    private final DeviceRegistry deviceRegistry;

    /**
     * Filled only by startUp, and shutDown iterates it, so shutDown relies on startUp having
     * completed. The device list is read once, so devices registered later get no job.
     */
    private List<? extends ScheduledFuture<?>> trackingFutures;

    @Inject
    public PrinterTrackingService(TaskQueueService taskQueueService, Queue<TrackPrinter> queue, DeviceRegistry deviceRegistry) {
        this.taskQueueService = taskQueueService;
        this.queue = queue;
        this.deviceRegistry = deviceRegistry;
    }

    @Override
    protected void startUp() throws Exception {
        trackingFutures = deviceRegistry.getDevices().getPhysicalDevices()
                .stream()
                .map(this::scheduleTracking)
                .toList();
    }

    @Override
    protected void shutDown() throws Exception {
        for (ScheduledFuture<?> future : trackingFutures) {
            future.cancel(true);
        }
    }

    private ScheduledFuture<?> scheduleTracking(PhysicalDevice device) {
        // The lambda builds a new task on every run, so each submission carries a fresh context
        // rather than a reused one.
        return ScheduleUtils.scheduleWithFixedDelay(0, 30, TimeUnit.SECONDS, () -> tryToSubmitTrackingTask(device));
    }

    private void tryToSubmitTrackingTask(PhysicalDevice device) {
        try {
            submitTrackingTask(device);
        } catch (Exception exception) {
            Log.error(exception, "printer_status_tracking_error", JsonKeyValuePair.kv("reason", "submission_error"));
        }
    }

    private void submitTrackingTask(PhysicalDevice device) {
        // The event is built empty, so only the printer URI travels with the task. The consumer
        // looks the device up again by that URI.
        Task.Context<TrackPrinter> context = Task.Context.create(Event.builder().build(),
                new TrackPrinter(device.getPrinterUri()));
        taskQueueService.publishTask(queue, context);
    }
}
