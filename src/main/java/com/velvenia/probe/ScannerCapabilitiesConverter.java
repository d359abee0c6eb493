/*
 * Wraps scanner capabilities into a FOUND probe result whose JSON holds only the makeAndModel key.
 */
package com.velvenia.probe;

import com.velvenia.scanner.ScannerCapabilities;
import com.velvenia.utils.json.JsonKeyValuePair;

final class ScannerCapabilitiesConverter {
  private ScannerCapabilitiesConverter() {
  }

  static Probe.ProbeResult fromCapabilities(ScannerCapabilities capabilities) {
    return new Probe.ProbeResult(
        Probe.Result.FOUND,
        JsonKeyValuePair.toJsonObject(
            JsonKeyValuePair.kv("makeAndModel", capabilities.makeAndModel())
        )
    );
  }
}
