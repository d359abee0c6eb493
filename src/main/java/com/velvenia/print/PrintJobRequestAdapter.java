package com.velvenia.print;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.PrinterCapabilityRegistry;
import com.velvenia.event.service.SensitiveDataService;
import com.velvenia.logging.Log;
import com.velvenia.print.media.ByteStringMedia;
import com.velvenia.print.media.CustomMimeTypeMedia;
import com.velvenia.print.media.MediaWithData;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.MimeType;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.models.Scaling;
import com.velvenia.print.postprocessing.PdfDuplicator;
import com.velvenia.print.postprocessing.model.SplitFile;

import java.io.IOException;

import okio.ByteString;

/** Adapter that converts documents to print server print job requests. */
@Singleton
public final class PrintJobRequestAdapter {

  private final PrinterCapabilityRegistry capabilityRegistry;
  private final DeviceRegistry deviceRegistry;
  private final SensitiveDataService sensitiveDataService;
  private final PdfDuplicator pdfDuplicator;

  /**
   * Constructor.
   *
   * @param capabilityRegistry A printer capability registry.
   * @param deviceRegistry A device registry to look up devices and printers.
   */
  @Inject
  public PrintJobRequestAdapter(
      PrinterCapabilityRegistry capabilityRegistry,
      DeviceRegistry deviceRegistry,
      SensitiveDataService sensitiveDataService,
      PdfDuplicator pdfDuplicator) {
    this.capabilityRegistry = capabilityRegistry;
    this.deviceRegistry = deviceRegistry;
    this.sensitiveDataService = sensitiveDataService;
    this.pdfDuplicator = pdfDuplicator;
  }

  /**
   * Builds the job request and its media from one split part; the page count and copies sent
   * follow any PDF duplication done here.
   */
  public PrintJobRequestWithMedia adaptDocument(
      Document document,
      SplitFile.Part filePart,
      boolean shouldScale,
      MimeType mimeType,
      MimeType ippDocumentFormatOverride,
      String username,
      boolean copyPdfPages) {
    Log.debug("Print job mime type: %s", mimeType);

    var content = filePart.contents();
    int totalPages = filePart.pages();
    int copies = document.numberOfCopies();
    // Duplicate the pages into the PDF instead of asking the printer for copies.
    if (copies != 1 && copyPdfPages) {
      PdfDuplicator.Result result =
          pdfDuplicator.duplicate(
              filePart.contents(), copies, !document.duplex().equals(Duplex.DUPLEX_NONE));
      content = result.contents();
      totalPages = result.pages();
      // The copies are now part of the document.
      copies = 1;
    }

    // Media is built from the possibly duplicated content, so the converted document and the
    // reported page total stay consistent.
    final var media =
        adaptMedia(
            document, content, mimeType, ippDocumentFormatOverride, document.mediaSize());
    final var jobRequest =
        PrintJobRequest.builder()
            .withName(getDocumentTitle(document))
            .withUsername(username)
            .withMedia(media)
            .withSettings(adaptSettings(document, totalPages, shouldScale, copies))
            .build();
    return new PrintJobRequestWithMedia(jobRequest, media);
  }

  /**
   * When a sensitive-data id is present the stored title is fetched from the service; otherwise
   * the document's own title is used.
   */
  private String getDocumentTitle(Document document) {
    String originalTitleSensitiveDataId = document.originalTitleSensitiveDataId();
    if (originalTitleSensitiveDataId == null) {
      return document.title();
    }
    return sensitiveDataService.fetchString(
        originalTitleSensitiveDataId, SensitiveDataService.Type.DOCUMENT_TITLE);
  }

  /**
   * Adapts the document to print server print job settings.
   *
   * @param document The document to adapt.
   * @param totalPages The total number of pages in the document to be printed.
   * @param shouldScale Whether to scale the document.
   * @return The print job settings.
   */
  private PrintJobRequest.Settings adaptSettings(
      Document document, int totalPages, boolean shouldScale, int copies) {
    return PrintJobRequest.Settings.builder()
        .withCopies(copies)
        .withMediaSize(document.mediaSize())
        .withMargins(document.margins())
        .withColor(document.color())
        .withDuplex(document.duplex())
        .withScaling(setScaling(document, shouldScale))
        .withTotalPages(totalPages)
        .build();
  }

  /**
   * Throws NoSuchElementException if the device or the printer for the document is missing.
   */
  private Scaling setScaling(Document document, boolean shouldScale) {
    final var scaling = document.scaling();
    final var device =
        deviceRegistry
            .getDevices()
            .getDeviceById(document.deviceId())
            .orElseThrow();
    final var printer =
        device
            .getPrinterForDocument(document)
            .orElseThrow();

    // When scaling is off, NONE is requested even if the document asked for a scaling mode.
    if (!shouldScale) {
      // Request no scaling, if the printer supports it.
      return ignoreIfNotSupported(Scaling.NONE, getCapabilities(printer));
    }

    return ignoreIfNotSupported(scaling, getCapabilities(printer));
  }

  /**
   * The capabilities of the printer used to print this page.
   *
   * @return Mapped capabilities or null if the capabilities are not found.
   */
  private PrinterCapabilities getCapabilities(Printer printer) {
    return capabilityRegistry.getPrinterCapabilities(printer);
  }

  /**
   * Returns the requested scaling if the printer supports it, otherwise {@link Scaling#IGNORE}.
   *
   * @param scaling The scaling mode that was requested.
   * @param capabilities The printer capabilities that will be used.
   * @return The scaling possible to use with the printer.
   */
  private Scaling ignoreIfNotSupported(Scaling scaling, PrinterCapabilities capabilities) {
    if (isScalingModeSupported(scaling, capabilities)) {
      return scaling;
    }

    return Scaling.IGNORE;
  }

  private boolean isScalingModeSupported(Scaling scaling, PrinterCapabilities capabilities) {
    // Missing capabilities count as unsupported, so an unknown printer always gets IGNORE.
    return capabilities != null && capabilities.scalingModesSupported().contains(scaling);
  }

  private MediaWithData adaptMedia(
      Document document,
      ByteString content,
      MimeType mimeType,
      MimeType ippDocumentFormatOverride,
      MediaSize mediaSize) {
    // Content is treated as PDF; only POSTSCRIPT triggers a conversion, and other requested types
    // keep the PDF bytes.
    MediaWithData media = new ByteStringMedia(content, MimeType.PDF);
    if (mimeType == MimeType.POSTSCRIPT) {
      try {
        Log.debug("Converting document to PostScript: %s", document.documentId());
        final boolean grayscale = document.color() == Color.STANDARD_MONOCHROME;
        media = PostScriptConverter.convertMediaToPostScript(media, mediaSize, grayscale);
      } catch (IOException exception) {
        // Wrapped unchecked because adaptDocument declares no checked exceptions.
        throw new RuntimeException("Failed to convert document to PostScript", exception);
      }
    }
    // The override only changes the reported format, not the bytes, and is skipped when it equals
    // the requested type.
    if (ippDocumentFormatOverride != null && mimeType != ippDocumentFormatOverride) {
      Log.debug(
          "Overriding IPP document format: %s for document: %s",
          ippDocumentFormatOverride, document.documentId());
      // Report the overriding format instead of the media's own.
      media = new CustomMimeTypeMedia(ippDocumentFormatOverride, media);
    }
    return media;
  }
}
