/*
 * Produces a PDF from scanned pages. The constructor looks up the scan and its stored pages right
 * away. Each fetchFile asks PdfFactory to build a PDF file from those pages with the given media
 * size and page selection, then reads that file fully into memory.
 */
package com.velvenia.print.sources;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvenia.print.Pages;
import com.velvenia.print.models.MediaSize;
import com.velvenia.scan.pdffactory.PdfFactory;
import com.velvenia.scan.pdffactory.PdfFactoryImpl;
import com.velvenia.scan.repositories.ScanRepository;
import com.velvenia.scan.repositories.ScannedPagesRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import okio.ByteString;

public class ScannedPagesFileSourceImpl implements ScannedPagesFileSource {
  private final ScannedPagesRepository.ScannedPagesPath scannedPages;

  private final PdfFactory pdfFactory = new PdfFactoryImpl();
  private final MediaSize mediaSize;
  private final Pages pages;

  @Inject
  ScannedPagesFileSourceImpl(
      @Assisted UUID scanId,
      @Assisted MediaSize mediaSize,
      @Assisted Pages pages,
      ScannedPagesRepository scannedPages,
      ScanRepository scanSource
  ) {
    this.mediaSize = mediaSize;
    this.pages = pages;

    try {
      // Blocks on the scan lookup future inside the constructor, so creating the source waits for
      // the scan. An interrupt or a failed lookup becomes a RuntimeException.
      this.scannedPages = scannedPages.getScannedPages(scanSource.get(scanId).get());
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public ByteString fetchFile() {

    // A new PDF is built on every call. No equals is defined in this class, so each instance is a
    // distinct FileRepository key.
    final var pdfPath = pdfFactory.createPdfFrom(scannedPages, mediaSize, pages);

    return new ByteString(tryReadAllBytes(pdfPath));
  }

  /**
   * I/O failures are rethrown as UncheckedIOException so fetchFile keeps the interface's signature
   * free of checked exceptions.
   */
  private byte[] tryReadAllBytes(Path pdfFile) {
    try {
      return Files.readAllBytes(pdfFile);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
