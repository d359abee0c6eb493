/*
 * Builds probe results for printers. Capabilities pass through a builder-made details value that
 * serializes to JSON with name, makeAndModel, pdfPrintSupported and mimeTypes keys. A capability
 * failure still yields a FOUND result, just with placeholder details.
 */
package com.velvenia.probe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

final class PrinterCapabilitiesConverter {
  private PrinterCapabilitiesConverter() {
  }

  static Probe.ProbeResult fromCapabilities(PrinterCapabilities capabilities) {
    return new Probe.ProbeResult(Probe.Result.FOUND, toFoundDetails(capabilities).toJson());
  }

  public static Probe.ProbeResult fromCapabilitiesError(CapabilityException e) {
    // Reports FOUND rather than an error, with Unknown name and model, no PDF support and an empty
    // MIME type list.
    return new Probe.ProbeResult(Probe.Result.FOUND, foundDetailsWithUnknownValues().toJson());
  }

  private static PrintProbeFoundDetails foundDetailsWithUnknownValues() {
    return PrintProbeFoundDetails.builder()
        .name("Unknown")
        .makeAndModel("Unknown")
        .pdfPrintSupported(false)
        .mimeTypes(List.of())
        .build();
  }

  private static PrintProbeFoundDetails toFoundDetails(PrinterCapabilities capabilities) {
    return PrintProbeFoundDetails.builder()
        .name(capabilities.name())
        .makeAndModel(capabilities.makeAndModel())
        .pdfPrintSupported(capabilities.isPdfPrintSupported())
        .mimeTypes(capabilities.mimeTypes())
        .build();
  }

  /**
   * Immutable holder, filled through the generated builder.
   */
  @Getter
  @Builder
  @EqualsAndHashCode
  @ToString
  private static final class PrintProbeFoundDetails {

    private final String name;
    private final String makeAndModel;
    private final boolean pdfPrintSupported;
    private final List<String> mimeTypes;

    public JsonObject toJson() {
      // Copies the MIME types into a JSON array in list order, so an empty list yields an empty
      // array rather than a missing key.
      JsonArray mimeTypeArray = new JsonArray();
      for (String mimeType: mimeTypes) {
        mimeTypeArray.add(mimeType);
      }
      return JsonKeyValuePair.toJsonObject(
          JsonKeyValuePair.kv("name", name),
          JsonKeyValuePair.kv("makeAndModel", makeAndModel),
          JsonKeyValuePair.kv("pdfPrintSupported", pdfPrintSupported),
          JsonKeyValuePair.kv("mimeTypes", mimeTypeArray)
      );
    }
  }
}
