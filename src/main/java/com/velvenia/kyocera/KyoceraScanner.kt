/*
 * Adapt the generic Scanner interface to the device API, using the API session's operation id as
 * the scan job id. A caller first calls createScanJob, which opens a session and starts the scan.
 * It then reads pages through getImageIterator and finally releases the session via deleteJob;
 * both of these need a job whose id is non-null. All calls share the single Api built from the
 * base URL.
 */
package com.velvenia.kyocera

import com.velvenia.kyocera.FileFormat as SoapFileFormat
import com.velvenia.scanner.FileFormat
import com.velvenia.scanner.ScanJob
import com.velvenia.scanner.ScanSettings
import com.velvenia.scanner.Scanner
import com.velvenia.scanner.ScannerCapabilities
import com.velvenia.scanner.ScannerException
import com.velvenia.utils.AutoCloseableIterator
import java.io.InputStream

class KyoceraScanner(private val baseUrl: String) : Scanner {

    private val api = Api(baseUrl)

    override fun getCapabilities(): ScannerCapabilities {
        // The model name is queried once, when the capabilities are requested
        val modelName = api.getModelName()
        return ScannerCapabilities {
            modelName
        }
    }

    override fun deleteJob(job: ScanJob?) {
        // A null job or id fails with NullPointerException before any request is sent.
        val operationId = job!!.id()
        api.closeSession(operationId!!)
    }

    override fun createScanJob(settings: ScanSettings?): ScanJob {
        return settings!!.let { s ->
            if (s.fileFormat != FileFormat.JPEG) {
                throw ScannerException("Unsupported file format: ${s.fileFormat}")
            }
            val operationId = api.openSession()
            try {
                val (size, orientation) =
                    convertSizeAndOrientation(s.paperFormat, s.orientation)
                api.startScan(
                    StartScanRequest(
                        operationId = operationId,
                        scanImageConfiguration = ScanImageConfiguration(
                            color = Color.FULL_COLOR,
                            resolution = convertResolution(s.resolution),
                            duplexMode = convertDuplex(s.inputSource),
                            binding = convertBinding(s.inputSource),
                        ),
                        originalConfiguration = OriginalConfiguration(
                            imageMode = ImageMode.TEXT_AND_PHOTO,
                            size = size,
                            orientation = orientation,
                            placement = convertPlacement(s.inputSource)
                        ),
                        outputImageConfiguration = OutputImageConfiguration(
                            SoapFileFormat.JPEG
                        )
                    )
                )
                ScanJob { operationId }
            } catch (t: Throwable) {
                api.closeSession(operationId)
                throw t
            }
        }
    }

    override fun getImageIterator(job: ScanJob?): AutoCloseableIterator<InputStream> {
        val operationId = job!!.id()
        return KyoceraJpegIterator(api = api, operationId = operationId!!)
    }
}
