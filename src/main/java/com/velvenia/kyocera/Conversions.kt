/*
 * Translate the generic scan settings into the device's SOAP enum values used to build a
 * start-scan request. Each function is a pure mapping and throws ScannerException for combinations
 * it has no value for.
 */
package com.velvenia.kyocera

import com.velvenia.kyocera.Resolution as SoapResolution
import com.velvenia.scanner.InputSource
import com.velvenia.scanner.PaperFormat
import com.velvenia.scanner.Resolution
import com.velvenia.scanner.ScanSettings
import com.velvenia.scanner.ScannerException

fun convertSizeAndOrientation(
    paperFormat: PaperFormat,
    orientation: ScanSettings.Orientation
): Pair<Size, Orientation> {
    // Only A4 and Letter vary with orientation: portrait gives the _R variant and landscape the
    // plain one. A3, Legal and Ledger ignore orientation here, though the returned orientation
    // still follows it.
    val size = when (paperFormat) {
        PaperFormat.A4 -> when (orientation) {
            ScanSettings.Orientation.PORTRAIT -> Size.A4_R
            ScanSettings.Orientation.LANDSCAPE -> Size.A4
        }

        PaperFormat.LETTER -> when (orientation) {
            ScanSettings.Orientation.PORTRAIT -> Size.LETTER_R
            ScanSettings.Orientation.LANDSCAPE -> Size.LETTER
        }

        PaperFormat.A3 -> Size.A3
        PaperFormat.LEGAL -> Size.LEGAL
        PaperFormat.LEDGER -> Size.LEDGER
    }
    val resultOrientation = when (orientation) {
        ScanSettings.Orientation.PORTRAIT -> Orientation.TOP_EDGE_LEFT
        ScanSettings.Orientation.LANDSCAPE -> Orientation.TOP_EDGE_TOP
    }
    return size to resultOrientation
}

fun convertResolution(resolution: Resolution): SoapResolution {
    return when {
        // Only square resolutions map: 300x300 gives RESOLUTION_300X300, while 300x600 or 150x150
        // throws.
        resolution.xResolution() != resolution.yResolution() ->
            throw ScannerException("Unsupported resolution: $resolution")

        else -> when (resolution.xResolution()) {
            200 -> SoapResolution.RESOLUTION_200X200
            300 -> SoapResolution.RESOLUTION_300X300
            400 -> SoapResolution.RESOLUTION_400X400
            600 -> SoapResolution.RESOLUTION_600X600
            else -> throw ScannerException("Unsupported resolution: $resolution")
        }
    }
}

/**
 * FEEDER_DUPLEX is the only source scanned in duplex; both FLATBED and FEEDER are simplex, and any
 * other source throws.
 */
fun convertDuplex(inputSource: InputSource): DuplexMode {
    return when (inputSource) {
        InputSource.FLATBED -> DuplexMode.SIMPLEX
        InputSource.FEEDER -> DuplexMode.SIMPLEX
        InputSource.FEEDER_DUPLEX -> DuplexMode.DUPLEX
        else -> throw ScannerException("Unsupported input source: $inputSource")
    }
}

fun convertPlacement(inputSource: InputSource): Placement {
    return when (inputSource) {
        InputSource.FLATBED -> Placement.PLATEN
        InputSource.FEEDER -> Placement.ADF
        InputSource.FEEDER_DUPLEX -> Placement.ADF
        else -> throw ScannerException("Unsupported input source: $inputSource")
    }
}

/**
 * A binding is returned only for duplex feeding; single-sided sources get null.
 */
fun convertBinding(inputSource: InputSource): Binding? {
    return when (inputSource) {
        InputSource.FLATBED -> null
        InputSource.FEEDER -> null
        InputSource.FEEDER_DUPLEX -> Binding.LEFT_RIGHT
        else -> throw ScannerException("Unsupported input source: $inputSource")
    }
}
