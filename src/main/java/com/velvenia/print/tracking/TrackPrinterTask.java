/*
 * Consumes TrackPrinter tasks, possibly several at once, and turns each into a published printer
 * state. handle looks up the physical device by the task's URI and reads its default printer's
 * status. It then maps the driver-level status and reasons onto the application's PrinterState and
 * StateReason. Once the device is found, a failure while reading or converting the status becomes
 * an error update instead of propagating, so a state is still published.
 */
package com.velvenia.print.tracking;

import com.google.inject.Inject;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.Devices;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.service.DeviceService;
import com.velvenia.logging.Log;
import com.velvenia.print.PrinterState;
import com.velvenia.print.SeverityReason;
import com.velvenia.print.StateReason;
import com.velvenia.print.exception.ConversionException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.model.TrackPrinter;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;
import com.velvenia.queue.Queue;
import com.velvenia.taskqueue.ConsumptionConfig;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskSubscriber;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TrackPrinterTask implements TaskSubscriber<TrackPrinter> {

    private final DeviceService deviceService;
    private final Queue<TrackPrinter> queue;
    private final Devices devices;

    @Inject
    TrackPrinterTask(
            DeviceService deviceService,
            DeviceRegistry deviceRegistry,
            Queue<TrackPrinter> queue) {
        this.deviceService = deviceService;
        // The registry is queried once here; every later lookup goes through this Devices object.
        this.devices = deviceRegistry.getDevices();
        this.queue = queue;
    }

    @Override
    public String getName() {
        return "TrackPrinter handler";
    }

    @Override
    public void handle(Task<TrackPrinter> task) {
        URI printerUri = task.getDetails().printerUri;
        // An update is published on every run, even when nothing changed since the last one.
        deviceService.publishState(getUpdate(printerUri));
    }

    @Override
    public ConsumptionConfig<TrackPrinter> getConfig() {
        return ConsumptionConfig.builder(queue)
                .concurrent(true)
                .build();
    }

    private PrinterUpdate getUpdate(URI printerUri) {
        // A URI with no matching device throws NoSuchElementException outside the try. That
        // exception reaches the task framework instead of becoming an error update.
        PhysicalDevice device = devices.getDeviceByPrinterUri(printerUri).orElseThrow();
        Printer printer = device.getDefaultPrinter();
        Set<DeviceId> deviceIds = device.getDeviceIds();
        // The catch picks the overload by exception type. OperationFailedException gives ERROR
        // with no reasons, and ConnectionException gives UNREACHABLE with no reasons. Anything
        // else gives ERROR with one UNKNOWN_ERROR reason. The general catch must stay last.
        try {
            return constructPrinterUpdate(deviceIds, printer.getStatus());
        } catch (OperationFailedException e) {
            return getErrorState(deviceIds, e);
        } catch (ConnectionException e) {
            return getErrorState(deviceIds, e);
        } catch (Exception e) {
            return getErrorState(deviceIds, e);
        }
    }

    private PrinterUpdate constructPrinterUpdate(Set<DeviceId> deviceIds, PrinterStatus printerStatus) {
        // One reason that cannot be converted fails the whole conversion; it is not skipped.
        List<StateReason> reasons = printerStatus.reasons().stream()
                .map(this::createUpdateReason)
                .collect(Collectors.toList());
        PrinterState state = convert(printerStatus.status());
        return new PrinterUpdate(deviceIds, reasons, state);
    }

    private StateReason createUpdateReason(Reason reason) {
        return new StateReason(
                convert(reason.reason()),
                convert(reason.severity()));
    }

    private com.velvenia.print.Reason convert(PrinterReason reason) {
        // The mapping from driver reason to application reason is left entirely to
        // fromPrinterReason.
        return com.velvenia.print.Reason.fromPrinterReason(reason);
    }

    private SeverityReason convert(Severity severity) {
        // A null severity throws NullPointerException at this switch. The default branch is
        // reached only by a constant not listed here.
        switch (severity) {
            case INFO:
                return SeverityReason.INFO;
            case WARNING:
                return SeverityReason.WARNING;
            case ERROR:
                return SeverityReason.ERROR;
            default:
                throw new ConversionException("Unknown severity: " + severity);
        }
    }

    private PrinterState convert(PrinterStatus.Status printerStatus) {
        switch (printerStatus) {
            // AVAILABLE, OCCUPIED and UNKNOWN all report ONLINE. For example, a printer busy with
            // a job (OCCUPIED) and one whose status could not be determined are both published as
            // ONLINE.
            case AVAILABLE:
            case OCCUPIED:
            case UNKNOWN:
                return PrinterState.ONLINE;
            case ERROR:
                return PrinterState.ERROR;
            case OFFLINE:
                return PrinterState.UNREACHABLE;
            default:
                throw new ConversionException("Unknown printer state " + printerStatus);
        }
    }

    /**
     * The printer reported a failed operation: the update is logged and published as ERROR with an
     * empty reason list.
     */
    private PrinterUpdate getErrorState(Set<DeviceId> deviceIds, OperationFailedException cause) {
        Log.error(cause, "printer_tracking_failed",
                JsonKeyValuePair.kvDeviceIds("deviceIds", deviceIds),
                JsonKeyValuePair.kv("state", PrinterState.ERROR.name()));
        return new PrinterUpdate(deviceIds, List.of(), PrinterState.ERROR);
    }

    /**
     * The printer could not be contacted, so the update is published as UNREACHABLE rather than
     * ERROR, with no reasons.
     */
    private PrinterUpdate getErrorState(Set<DeviceId> deviceIds, ConnectionException cause) {
        Log.error(cause, "printer_tracking_failed",
                JsonKeyValuePair.kvDeviceIds("deviceIds", deviceIds),
                JsonKeyValuePair.kv("state", PrinterState.UNREACHABLE.name()));
        return new PrinterUpdate(deviceIds, List.of(), PrinterState.UNREACHABLE);
    }

    /**
     * Fallback for any other failure. Unlike the two overloads above, it attaches one reason,
     * UNKNOWN_ERROR at ERROR severity, and logs that reason nested under a "reason" key.
     */
    private PrinterUpdate getErrorState(Set<DeviceId> deviceIds, Throwable cause) {
        StateReason reason = new StateReason(com.velvenia.print.Reason.UNKNOWN_ERROR, SeverityReason.ERROR);
        Log.error(cause, "printer_tracking_failed",
                JsonKeyValuePair.kvDeviceIds("deviceIds", deviceIds),
                JsonKeyValuePair.kv("state", PrinterState.ERROR.name()),
                JsonKeyValuePair.kv("reason", JsonKeyValuePair.kv("reason", reason.reason.name()),
                        JsonKeyValuePair.kv("severity", reason.severity.name())));
        return new PrinterUpdate(deviceIds, Collections.singletonList(reason), PrinterState.ERROR);
    }
}
