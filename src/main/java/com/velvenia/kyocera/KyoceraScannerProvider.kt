/*
 * Create a KyoceraScanner for kyocera-kmscn URIs, passing everything after the scheme's colon as
 * the base URL.
 */
package com.velvenia.kyocera

import com.velvenia.scanner.Scanner
import com.velvenia.scanner.ScannerProvider
import java.net.URI

class KyoceraScannerProvider : ScannerProvider {
    override fun provide(uri: URI?): Scanner {
        val baseUrl = uri!!.schemeSpecificPart
        return KyoceraScanner(baseUrl)
    }

    override fun supportsScheme(scheme: String?): Boolean {
        return scheme == "kyocera-kmscn"
    }
}
