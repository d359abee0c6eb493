/*
 * Maps microsoft-up URIs to printers and lists the printers the API reports. provide reads the id
 * from the URI's scheme-specific part and pairs it with the shared token supplier, while
 * discoverDevices fetches each printer's info separately and converts its capabilities.
 */
package com.velvenia.print.microsoftup

import com.velvenia.print.DiscoveredCapabilities
import com.velvenia.print.DiscoveredDevice
import com.velvenia.print.PrinterProvider
import com.velvenia.print.microsoftup.api.Api
import com.velvenia.print.microsoftup.api.PrinterInfo
import com.velvenia.print.models.Printer
import java.net.URI

class UniversalPrintPrinterProvider : PrinterProvider {
    override fun supportsScheme(scheme: String) = scheme == SCHEME
    override fun provide(printerUri: URI): Printer {
        val id = printerUri.rawSchemeSpecificPart!!
        // For example, microsoft-up:abc-123 yields id abc-123 and passes, while an id with
        // uppercase letters or slashes throws.
        if (!ID_REGEX.matches(id)) {
            throw RuntimeException("Invalid printer id: $id")
        }

        return UniversalPrintPrinter(ACCESS_TOKEN_SUPPLIER, id)
    }

    override fun discoverDevices(serverUri: URI?): List<DiscoveredDevice> {
        val api = Api(ACCESS_TOKEN_SUPPLIER)
        val printers = api.getPrinters()
        return printers.map {
            // One extra request per listed printer, so discovery time grows with printer count.
            val info = api.getPrinterInfo(it.id)

            info.toDiscoveredDevice(it.id)
        }
    }

    private fun PrinterInfo.toDiscoveredDevice(id: String): DiscoveredDevice {
        val mediaSizes = capabilities.mediaSizes.map { it.toPaperFormat() }
        val colorModes = capabilities.colorModes.map { it.toColor() }
        val duplexModes = capabilities.duplexModes.map { it.toDuplex() }

        val capabilities = DiscoveredCapabilities(mediaSizes, colorModes, duplexModes)
        // Builds scheme:id so provide can parse the URI back.
        return DiscoveredDevice(URI("$SCHEME:$id"), null, displayName, capabilities)
    }
}
