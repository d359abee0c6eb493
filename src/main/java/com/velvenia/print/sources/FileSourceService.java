/*
 * Chooses how a document's file is fetched and builds the matching FileSource through one of three
 * assisted factories.
 */
package com.velvenia.print.sources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.Document;

import java.net.URL;

@Singleton
public class FileSourceService {
  private final DirectFileSourceFactory directFileSourceFactory;
  private final EncryptedPdfFileSourceFactory encryptedPdfFileSourceFactory;
  private final ScannedPagesFileSourceFactory scannedPagesFileSourceFactory;

  @Inject
  public FileSourceService(
      DirectFileSourceFactory directFileSourceFactory,
      EncryptedPdfFileSourceFactory encryptedPdfFileSourceFactory,
      ScannedPagesFileSourceFactory scannedPagesFileSourceFactory
  ) {

    this.directFileSourceFactory = directFileSourceFactory;
    this.encryptedPdfFileSourceFactory = encryptedPdfFileSourceFactory;
    this.scannedPagesFileSourceFactory = scannedPagesFileSourceFactory;
  }

  /**
   * Order matters: a URL wins over a scan id, and a scan id wins over the PDF file id. The PDF
   * file id is used only when both the URL and the scan id are null.
   */
  public FileSource getDocumentFileSource(Document document) {

    final URL url = document.url();

    if (url != null) {
      return directFileSourceFactory.create(url);
    }

    if (document.scanId() != null) {
      return scannedPagesFileSourceFactory.create(document.scanId(), document.mediaSize(), document.pages());
    }

    return encryptedPdfFileSourceFactory.create(document.pdfFileId());
  }
}
