package com.velvenia.print.microsoftup

import com.velvenia.print.microsoftup.api.Api
import com.velvenia.print.microsoftup.api.ColorMode
import com.velvenia.print.microsoftup.api.DuplexMode
import com.velvenia.print.microsoftup.api.MediaSize
import com.velvenia.print.microsoftup.api.PrintJobConfiguration
import com.velvenia.print.microsoftup.api.Scaling
import com.velvenia.print.microsoftup.api.UploadSessionProperties
import com.velvenia.print.models.Color
import com.velvenia.print.models.Duplex
import com.velvenia.print.models.PrintJob
import com.velvenia.print.models.PrintJobRequest
import com.velvenia.print.models.PrintJobStatus
import com.velvenia.print.models.Printer
import com.velvenia.print.models.PrinterCapabilities
import com.velvenia.print.models.PrinterReason
import com.velvenia.print.models.PrinterStatus
import com.velvenia.print.models.Reason
import com.velvenia.print.models.Severity

import io.reactivex.rxjava3.core.Flowable

import java.util.concurrent.TimeUnit

class UniversalPrintPrinter(
    private val accessTokenSupplier: AccessTokenSupplier,
    private val id: String
) : Printer {
    private val api = Api(accessTokenSupplier)

    override fun submitJob(
        jobRequest: PrintJobRequest,
        printerCapabilities: PrinterCapabilities
    ): PrintJob {
        val configuration = PrintJobConfiguration(
            MediaSize.fromVelveniaMediaSize(jobRequest.settings.mediaSize),
            ColorMode.fromColor(jobRequest.settings.color),
            DuplexMode.fromDuplex(jobRequest.settings.duplex),
            jobRequest.settings.numberOfCopies,
            Scaling.fromVelveniaScaling(jobRequest.settings.scaling)
        )

        val printJob = api.createPrintJob(id, configuration)
        val bytes = jobRequest.media.contents.use { it.readBytes() }
        val uploadSession = api.createUploadSession(
            shareId = id,
            printJobId = printJob.id,
            documentId = printJob.documents[0].id,
            properties = UploadSessionProperties(
                documentName = jobRequest.name,
                contentType = jobRequest.media.mimeType.toString(),
                size = bytes.size
            )
        )
        api.uploadFile(uploadSession, bytes)
        api.startPrintJob(id, printJob.id)

        return PrintJob(printJob.id)
    }

    override fun getCapabilities(): PrinterCapabilities {
        val printerInfo = api.getPrinterInfo(id)

        return object: PrinterCapabilities {
            override fun name(): String = printerInfo.displayName
            override fun location(): String = ""
            override fun info(): String = ""
            override fun makeAndModel(): String = "${printerInfo.manufacturer} ${printerInfo.model}"
            override fun pagesPerMinute(): Int = 0
            override fun pagesPerMinuteColor(): Int = 0
            override fun colorsSupported(): MutableList<Color> = printerInfo.capabilities.colorModes.map { it.toColor() }.toMutableList()
            override fun mediaSizesSupported(): MutableList<com.velvenia.print.models.MediaSize> = printerInfo.capabilities.mediaSizes.map { it.toPaperFormat().toMediaSize() }.toMutableList()
            override fun duplexSupported(): MutableList<Duplex> = printerInfo.capabilities.duplexModes.map { it.toDuplex() }.toMutableList()
            override fun ippVersion(): String = ""
            override fun attributes(): MutableMap<String, String> = mutableMapOf()
            override fun isPdfPrintSupported(): Boolean = printerInfo.capabilities.contentTypes.contains("application/pdf")
            override fun scalingModesSupported(): MutableList<com.velvenia.print.models.Scaling> = printerInfo.capabilities.scalings.map { it.toVelveniaScaling() }.toMutableList()
            override fun mimeTypes(): MutableList<String> = printerInfo.capabilities.contentTypes.toMutableList()
        }
    }

    override fun getStatus(): PrinterStatus {
        val printerStatus = api.getPrinterStatus(id)

        val state = when (printerStatus.state) {
            "unknown" -> PrinterStatus.Status.UNKNOWN
            "stopped" -> PrinterStatus.Status.ERROR
            "idle" -> PrinterStatus.Status.AVAILABLE
            "processing" -> PrinterStatus.Status.OCCUPIED
            else -> PrinterStatus.Status.UNKNOWN
        }

        val reasons = printerStatus.details.mapNotNull {
            val pair = when (it) {
                "connectingToDevice" -> PrinterReason.PRINTER_OFFLINE to Severity.ERROR
                "mediaJam" -> PrinterReason.PAPER_JAM to Severity.ERROR
                "mediaNeeded" -> PrinterReason.OUT_OF_PAPER to Severity.ERROR
                "mediaLow" -> PrinterReason.LOW_PAPER to Severity.WARNING
                "mediaEmpty" -> null
                "markerSupplyEmpty" -> PrinterReason.OUT_OF_MARKER_SUPPLY to Severity.ERROR
                "markerSupplyLow" -> PrinterReason.LOW_MARKER_SUPPLY to Severity.WARNING
                "markerWasteAlmostFull" -> PrinterReason.UNKNOWN_ERROR to Severity.WARNING
                "markerWasteFull" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "fuserOverTemp" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "fuserUnderTemp" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "doorOpen" -> PrinterReason.DOOR_OPEN to Severity.ERROR
                "interlockOpen" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "outputTrayMissing" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "outputAreaAlmostFull" -> PrinterReason.UNKNOWN_ERROR to Severity.WARNING
                "outputAreaFull" -> PrinterReason.OUTPUT_BIN_FULL to Severity.ERROR
                "inputTrayMissing" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "coverOpen" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "tonerEmpty" -> PrinterReason.OUT_OF_MARKER_SUPPLY to Severity.ERROR
                "tonerLow" -> PrinterReason.LOW_MARKER_SUPPLY to Severity.WARNING
                "developerEmpty" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "developerLow" -> PrinterReason.UNKNOWN_ERROR to Severity.WARNING
                "interpreterResourceUnavailable" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "spoolAreaFull" -> PrinterReason.OUT_OF_MEMORY to Severity.ERROR
                "opticalPhotoConductorNearEndOfLife" -> PrinterReason.UNKNOWN_ERROR to Severity.WARNING
                "opticalPhotoConductorLifeOver" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "shutdown" -> PrinterReason.PRINTER_OFFLINE to Severity.ERROR
                "stopping" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "stoppedPartially" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "movingToPaused" -> PrinterReason.PAUSED to Severity.ERROR
                "paused" -> PrinterReason.PAUSED to Severity.ERROR
                "timedOut" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "other" -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
                "none" -> null
                else -> PrinterReason.UNKNOWN_ERROR to Severity.ERROR
            }
            if (pair == null) {
                null
            } else {
                Reason(pair.first, pair.second)
            }
        }

        return PrinterStatus(state, reasons)
    }

    override fun getJobStatus(printJob: PrintJob): PrintJobStatus {
        val printJobInfo = api.getPrintJob(id, printJob.jobId())

        val status = when(printJobInfo.status.state) {
            "unknown" -> PrintJobStatus.Status.ERROR
            "pending" -> PrintJobStatus.Status.QUEUED
            "processing" -> PrintJobStatus.Status.IN_PROGRESS
            "paused" -> PrintJobStatus.Status.ERROR
            "completed" -> PrintJobStatus.Status.DONE
            "canceled" -> PrintJobStatus.Status.ERROR
            "aborted" -> PrintJobStatus.Status.ERROR
            "stopped" -> PrintJobStatus.Status.ERROR
            else -> PrintJobStatus.Status.ERROR
        }

        return PrintJobStatus(status)
    }

    // Polls the job status every second until it reaches a terminal state
    override fun `getJobStatus$`(printJob: PrintJob): Flowable<PrintJobStatus> {
        return Flowable.interval(1, TimeUnit.SECONDS)
            .map { getJobStatus(printJob) }
            .takeUntil { it.status().isTerminal() }
            .distinct()
    }
}
