/*
 * Takes scan-next-pages jobs from a queue and runs one scanner job on the device that the scan
 * belongs to. handleTask loads the scan, takes an internal device lock and marks an earlier job
 * that is still in progress as errored. It then creates a scanner job from the scan and device
 * settings, publishes that the job was added and the event accepted, and pulls images from the
 * scanner. Each image is rotated, numbered after the pages already recorded in the scan state, and
 * published as a background task that starts a preview upload and then stores the page (copies) or
 * uploads it (scan to email). The page results are then awaited to decide the job's final state,
 * which is published before the scanner job is deleted.
 */
package com.velvenia.scan.task;

import com.google.inject.Inject;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.DeviceSettings;
import com.velvenia.device.Devices;
import com.velvenia.device.lock.LockRepository;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.Event;
import com.velvenia.event.service.ScanService;
import com.velvenia.image.ImageRotation;
import com.velvenia.image.JpegImage;
import com.velvenia.logging.Log;
import com.velvenia.print.ContextAwareTaskSubscriber;
import com.velvenia.queue.Queue;
import com.velvenia.scan.Scan;
import com.velvenia.scan.ScanJobState;
import com.velvenia.scan.ScanPageState;
import com.velvenia.scan.exceptions.ScanException;
import com.velvenia.scan.model.ScanNextPagesJob;
import com.velvenia.scan.pages.ScannedPage;
import com.velvenia.scan.repositories.ScanRepository;
import com.velvenia.scan.repositories.ScanState;
import com.velvenia.scan.repositories.ScanStateRepository;
import com.velvenia.scan.repositories.ScannedPagesRepository;
import com.velvenia.scanner.ColorMode;
import com.velvenia.scanner.InputSource;
import com.velvenia.scanner.PaperFormat;
import com.velvenia.scanner.ScanJob;
import com.velvenia.scanner.ScanSettings;
import com.velvenia.scanner.Scanner;
import com.velvenia.scanner.ScannerException;
import com.velvenia.taskqueue.ConsumptionConfig;
import com.velvenia.taskqueue.Task;
import com.velvenia.utils.AutoCloseableIterator;
import com.velvenia.utils.ThreadUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import mediautil.image.jpeg.LLJTranException;

import okio.Buffer;

public class ScanNextPagesTask extends ContextAwareTaskSubscriber<ScanNextPagesJob> {

    private final ConsumptionConfig<ScanNextPagesJob> config;

    private final ScanRepository scanRepository;
    private final ScanStateRepository scanStateRepository;
    private final ScanService scanService;
    private final DeviceRegistry deviceRegistry;
    private final Devices devices;
    private final LockRepository locks;
    private final ScannedPagesRepository scannedPages;

    private final PreviewUploader previewUploader;
    private final PageUploader pageUploader;

    @Inject
    public ScanNextPagesTask(
            ScanRepository scanRepository,
            ScanStateRepository scanStateRepository,
            ScanService scanService,
            DeviceRegistry deviceRegistry,
            LockRepository locks,
            Queue<ScanNextPagesJob> source,
            ScannedPagesRepository scannedPages,
            PreviewUploader previewUploader,
            PageUploader pageUploader) {
        this.scanRepository = scanRepository;
        this.scanStateRepository = scanStateRepository;
        // The queue is consumed in concurrent mode; all instance fields are final and set once
        // here.
        this.config = ConsumptionConfig.builder(source).concurrent(true).build();
        this.scanService = scanService;
        this.deviceRegistry = deviceRegistry;
        // The Devices view is fetched once at construction and reused by every task.
        this.devices = deviceRegistry.getDevices();
        this.locks = locks;
        this.scannedPages = scannedPages;
        this.previewUploader = previewUploader;
        this.pageUploader = pageUploader;
    }

    @Override
    public ConsumptionConfig<ScanNextPagesJob> getConfig() {
        return this.config;
    }

    @Override
    public String getName() {
        return "ScanNextPages handler";
    }

    @Override
    protected void handleTask(Task<ScanNextPagesJob> task) {
        UUID scanId = task.getDetails().scanId;
        Log.debug("Received SCAN.NEXT.PAGES event for scanId %s", scanId);

        // getScan blocks on the repository future; its ScanException is not among the caught
        // exceptions, so it leaves handleTask.
        Scan scan = getScan(scanId);
        // A missing device throws NoSuchElementException before any lock is taken.
        PhysicalDevice device = devices.getDeviceById(scan.getDeviceId()).orElseThrow();
        // The lock is held for the whole job: settings lookup, job creation, page retrieval, state
        // publishing and job deletion all run before it is closed.
        try (LockRepository.InternalDeviceLock lock = locks.lockInternal(device, task.getDetails().lockId)) {
            DeviceSettings.Scanner.SourceSettings sourceSettings = getSourceSettings(scan);
            PaperFormat paperFormat = scan.getPaperFormat();
            // The same paper format settings drive both the orientation requested from the scanner
            // and the rotation applied to each page.
            DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings = sourceSettings.getPaperFormats().get(paperFormat);

            // Runs before the new job is created, so a job left IN_PROGRESS in the scan state is
            // published as ERROR rather than staying open.
            markPreviousScanJobAsErrorIfNeeded(scan);
            Scanner scanner = devices.getScannerById(scan.getDeviceId()).orElseThrow();
            try {
                // The add-job and accepted events go out only after createScanJob returns; if it
                // throws ScannerException, neither is published and the event is reported
                // unsuccessful instead.
                ScanJob scanJob = scanner.createScanJob(getScanSettings(scan, sourceSettings, paperFormatSettings));
                scanService.publishAddScanJob(scan);
                scanService.publishAccepted(task.getEvent());
                retrieveScannedPages(scanner, scan, scanJob, paperFormatSettings);
            } catch (ScannerException e) {
                handleScannerException(scan, task.getEvent(), e);
            }
        } catch (LockRepository.InternalDeviceLockException e) {
            handleLockException(scan, task.getEvent(), e);
        }
    }

    private DeviceSettings.Scanner.SourceSettings getSourceSettings(Scan scan) {
        DeviceSettings deviceSettings = this.deviceRegistry.getDeviceSettings(scan.getDeviceId());
        Map<DeviceSettings.Scanner.Source, DeviceSettings.Scanner.SourceSettings> sources = deviceSettings.getScanner().getSources();
        // Every feeder variant maps to the single feeder entry, so simplex and duplex feeder scans
        // share one set of source settings.
        DeviceSettings.Scanner.Source source = toSource(scan.getInputSource());
        return sources.get(source);
    }

    private DeviceSettings.Scanner.Source toSource(InputSource inputSource) {
        switch (inputSource) {
            case FLATBED:
                return DeviceSettings.Scanner.Source.flatbed;
            case FEEDER:
            case FEEDER_DUPLEX:
            case SINGLE_FEEDER:
            case SINGLE_FEEDER_DUPLEX:
                return DeviceSettings.Scanner.Source.feeder;
        }
        // Reached for any InputSource value the switch does not list.
        throw new IllegalStateException("Unknown input source: " + inputSource);
    }

    /**
     * Input source, resolution and paper format come from the scan, file format from the device's
     * source settings, and the color mode is always color.
     */
    private ScanSettings getScanSettings(Scan scan, DeviceSettings.Scanner.SourceSettings sourceSettings, DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings) {
        return ScanSettings.builder()
                .inputSource(scan.getInputSource())
                .resolution(scan.getResolution())
                .paperFormat(scan.getPaperFormat())
                .fileFormat(sourceSettings.getFileFormat())
                .orientation(toOrientation(paperFormatSettings))
                .colorMode(ColorMode.Color)
                .build();
    }

    private void markPreviousScanJobAsErrorIfNeeded(Scan scan) {
        ScanState state = scanStateRepository.getScanState(scan.getScanId());
        state.getLastScanJobState().ifPresent(lastState -> {
            if (lastState.equals(ScanJobState.IN_PROGRESS)) {
                Log.info("marking_previous_scan_job_as_error", JsonKeyValuePair.kv("scanId", scan.getScanId()));
                scanService.publishScanJobState(scan, ScanJobState.ERROR);
            }
        });
    }

    private static ScanSettings.Orientation toOrientation(DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings) {
        // A configured rotation of 0 or 180 degrees requests portrait; 90 or 270 requests
        // landscape.
        boolean isPortrait = paperFormatSettings.getClockwiseRotationDegrees().clockwiseDegrees % 180 == 0;
        return isPortrait ? ScanSettings.Orientation.PORTRAIT : ScanSettings.Orientation.LANDSCAPE;
    }

    private void handleLockException(Scan scan, Event reference, LockRepository.InternalDeviceLockException e) {
        Log.error(e, "create_scan_job_error", JsonKeyValuePair.kv("scanId", scan.getScanId()));
        scanService.publishOperationUnsuccessful(reference);
    }

    /**
     * Logged under the same event key as lock failures, with the same unsuccessful result
     * published for the triggering event.
     */
    private void handleScannerException(Scan scan, Event reference, ScannerException e) {
        Log.error(e, "create_scan_job_error", JsonKeyValuePair.kv("scanId", scan.getScanId()));
        scanService.publishOperationUnsuccessful(reference);
    }

    private Scan getScan(UUID id) {
        try {
            return scanRepository.get(id).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new ScanException(e);
        }
    }

    /**
     * Retrieval failures are caught here, so the job state is published and deleteScanJob runs
     * even when retrieval throws.
     */
    protected void retrieveScannedPages(Scanner scanner, Scan scan, ScanJob scanJob, DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings) {
        Log.info("retrieving_scanned_pages", JsonKeyValuePair.kv("scanId", scan.getScanId()));
        // Stays ERROR when retrieveAllPages throws.
        ScanJobState scanJobState = ScanJobState.ERROR;
        try {
            scanJobState = retrieveAllPages(scanner, scan, scanJob, paperFormatSettings);
        } catch (Exception e) {
            Log.error(e, "scan_job_error", JsonKeyValuePair.kv("scanId", scan.getScanId()));
        }
        scanService.publishScanJobState(scan, scanJobState);
        deleteScanJob(scanner, scan, scanJob);
    }

    private void deleteScanJob(Scanner scanner, Scan scan, ScanJob scanJob) {
        Log.info("deleting_scan_job",
                JsonKeyValuePair.kv("scanJobId", scanJob.id()),
                JsonKeyValuePair.kv("scanId", scan.getScanId()),
                JsonKeyValuePair.kv("deviceId", scan.getDeviceId()));
        try {
            // Delete failures are only logged, so they never reach handleTask after the job state
            // has been published.
            scanner.deleteJob(scanJob);
        } catch (Exception e) {
            Log.error(e, "scan_job_delete_error",
                    JsonKeyValuePair.kv("scanJobId", scanJob.id()),
                    JsonKeyValuePair.kv("scanId", scan.getScanId()),
                    JsonKeyValuePair.kv("deviceId", scan.getDeviceId()));

        }
    }

    private Future<ScanPageState> schedulePublishScannedPage(Scan scan, ScannedPage scannedPage, int pageNumber) {
        // Each page publishes its own state from the background task as soon as its work ends,
        // without waiting for other pages; the future returns that same state for the final job
        // verdict.
        return ThreadUtils.submit(() -> {
            ScanPageState result = publishScannedPage(scan, scannedPage, pageNumber);
            scanService.publishSetScanPageState(scan, pageNumber, result);
            return result;
        });
    }

    private ScanPageState publishScannedPage(Scan scan, ScannedPage scannedPage, int pageNumber) {
        // Any failure while handling the page becomes an ERROR page state, so the future completes
        // normally instead of failing.
        try {
            tryPublishScannedPage(scan, scannedPage, pageNumber);
            return ScanPageState.DONE;
        } catch (Exception e) {
            Log.error(e, "publish_scanned_page_error",
                    JsonKeyValuePair.kv("scanId", scan.getScanId()),
                    JsonKeyValuePair.kv("pageNumber", pageNumber));

            return ScanPageState.ERROR;
        }
    }

    private void tryPublishScannedPage(Scan scan, ScannedPage scannedPage, int pageNumber) {
        // The preview is handed to ThreadUtils.run before the page itself is handled, and no
        // result from it is kept.
        scheduleUploadPreview(scan.getPreviewId(), scannedPage, pageNumber);

        switch (scan.getType()) {
            case COPY:
                saveScannedPages(scan, scannedPage, pageNumber);
                break;
            case SCAN_TO_EMAIL:
                // Scan to email needs a paged file id; an empty Optional throws
                // NoSuchElementException, which publishScannedPage turns into an ERROR page.
                uploadPage(scan.getPagedFileId().orElseThrow(), scannedPage, pageNumber);
                break;
            default:
                // Other types only log a warning, and the page still ends as DONE because nothing
                // is thrown.
                Log.warn("unknown_scan_type", JsonKeyValuePair.kv("type", scan.getType().name()));
        }
    }

    private void scheduleUploadPreview(UUID previewId, ScannedPage scannedPage, int pageNumber) {
        ThreadUtils.run(() -> previewUploader.uploadPreview(previewId, scannedPage, pageNumber));
    }

    private void saveScannedPages(Scan scan, ScannedPage scannedPage, int pageNumber) {
        scannedPages.addPage(scannedPage, scan.getScanId(), pageNumber);
    }

    private void uploadPage(UUID pagedFileId, ScannedPage scannedPage, int pageNumber) {
        pageUploader.uploadPage(pagedFileId, scannedPage, pageNumber);
    }

    private ScanJobState retrieveAllPages(Scanner scanner, Scan scan, ScanJob scanJob, DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings) throws Exception {
        List<Future<ScanPageState>> pageStates = new ArrayList<>();
        // Numbering continues after the pages already in the scan state: with 4 recorded pages,
        // the first image of this job becomes page 5.
        int pageNumber = scanStateRepository.getScanState(scan.getScanId()).getPages();

        try (AutoCloseableIterator<InputStream> imageIterator = scanner.getImageIterator(scanJob)) {
            while (imageIterator.hasNext()) {
                pageNumber++;
                try (InputStream is = imageIterator.next();
                        Buffer buffer = rotatePage(scan, paperFormatSettings, pageNumber, is)) {

                    ScannedPage scannedPage = ScannedPage.from(buffer.readByteString());
                    // Only the future is kept, so the loop moves on to the next image without
                    // waiting for this page to be published.
                    Future<ScanPageState> pageStateFuture = schedulePublishScannedPage(scan, scannedPage, pageNumber);
                    pageStates.add(pageStateFuture);
                    Log.info("scanned_page_retrieved",
                            JsonKeyValuePair.kv("scanId", scan.getScanId()),
                            JsonKeyValuePair.kv("deviceId", scan.getDeviceId()),
                            JsonKeyValuePair.kv("pageNumber", pageNumber));
                }
            }
        }
        return getFinalScanJobState(pageStates);
    }

    private ScanJobState getFinalScanJobState(List<Future<ScanPageState>> scanPageStates) {
        // A job that yields no pages counts as failed.
        if (scanPageStates.isEmpty()) {
            return ScanJobState.ERROR;
        }

        // Futures are awaited in page order and the first ERROR returns at once, so later futures
        // go unawaited; with states DONE, ERROR, DONE the result is ERROR after the second get.
        for (Future<ScanPageState> pageStateFuture : scanPageStates) {
            try {
                ScanPageState state = pageStateFuture.get();
                if (state == ScanPageState.ERROR) {
                    return ScanJobState.ERROR;
                }
            } catch (InterruptedException | ExecutionException e) {
                // Interruption or a failed task is rethrown unchecked; retrieveScannedPages
                // catches it and publishes ERROR.
                throw new RuntimeException(e);
            }
        }

        return ScanJobState.DONE;
    }

    private Buffer rotatePage(Scan scan, DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings, int pageNumber, InputStream is) {
        try {
            // A decode or rotation failure escapes retrieveAllPages, so remaining images are not
            // read and the job ends as ERROR, while pages already submitted still finish.
            JpegImage image = new JpegImage(is);
            ImageRotation rotation = getPageRotation(scan, paperFormatSettings, pageNumber, image);
            return image.getRotatedImage(rotation);
        } catch (LLJTranException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private ImageRotation getPageRotation(Scan scan, DeviceSettings.Scanner.SourceSettings.PaperFormatSettings paperFormatSettings, int pageNumber, JpegImage image) {
        // Starts from the configured rotation, adds 180 degrees for even duplex pages when that is
        // enabled, and adds 90 degrees whenever the result would not be portrait.
        ImageRotation rotation = paperFormatSettings.getClockwiseRotationDegrees();

        // Parity follows the scan-wide page number, so whether a page counts as even depends on
        // how many pages the scan state held before this job.
        if (isDuplex(scan) && pageNumber % 2 == 0 && paperFormatSettings.isRotateEvenDuplexPages()) {
            rotation = rotation.add(ImageRotation.ROTATE_180);
        }

        if (!isRotatedImageInPortrait(image, rotation)) {
            rotation = rotation.add(ImageRotation.ROTATE_90);
        }

        return rotation;
    }

    private boolean isRotatedImageInPortrait(JpegImage image, ImageRotation rotation) {
        // A square image counts as landscape: with no rotation it gets an extra 90 degrees.
        boolean isImageInPortrait = image.getWidth() < image.getHeight();
        // A quarter turn swaps width and height, so for 90 or 270 degrees the result is portrait
        // exactly when the source image is landscape.
        if (rotation.clockwiseDegrees % 180 == 0) {
            return isImageInPortrait;
        } else {
            return !isImageInPortrait;
        }
    }

    private boolean isDuplex(Scan scan) {
        // Only FEEDER_DUPLEX counts; SINGLE_FEEDER_DUPLEX scans never get the even-page 180 degree
        // turn.
        return scan.getInputSource() == InputSource.FEEDER_DUPLEX;
    }
}
