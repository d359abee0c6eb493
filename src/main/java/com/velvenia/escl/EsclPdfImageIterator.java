/*
 * Yields, one per call, the JPEG images found in the single document of a PDF scan job. The
 * document is fetched and split lazily on the first call; after the last image the underlying
 * iterator is asked once more, and a second document raises IllegalStateException. Images already
 * returned belong to the caller, so close shuts only those from nextIndex on, then the extractor
 * and the document.
 */
package com.velvenia.escl;

import com.velvenia.utils.AutoCloseableIterator;
import com.velvenia.utils.IteratorWithoutPeeking;
import com.velvenia.utils.JpegExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Optional;

public class EsclPdfImageIterator extends IteratorWithoutPeeking<InputStream> implements AutoCloseableIterator<InputStream> {
  private final EsclDocumentIterator documentIterator;
  private InputStream document;
  private JpegExtractor jpegExtractor;
  private List<InputStream> images;
  private int nextIndex = 0;

  public EsclPdfImageIterator(EsclScanner scanner, String jobUri) {
    this.documentIterator = new EsclDocumentIterator(scanner, jobUri);
  }

  public void close() throws IOException {
    if (this.images != null) {
      for(int i = this.nextIndex; i < this.images.size(); ++i) {
        this.images.get(i).close();
      }
    }

    if (this.jpegExtractor != null) {
      this.jpegExtractor.close();
    }

    if (this.document != null) {
      this.document.close();
    }
  }

  private void retrieveDocument() throws IOException {
    if (this.jpegExtractor != null) {
      return;
    }
    // When no document is available, jpegExtractor stays null, so a later call tries to fetch
    // again.
    this.document = this.documentIterator.nextIfMore().orElse(null);
    if (this.document == null) {
      return;
    }

    this.jpegExtractor = new JpegExtractor(this.document);
    this.images = this.jpegExtractor.getImages();
  }

  private Optional<InputStream> getImage(int index) {
    // The bounds check turns an index past the end into an empty Optional instead of an exception.
    return 0 <= index && index < this.images.size() ? Optional.of(this.images.get(index)) : Optional.empty();
  }

  public Optional<InputStream> nextIfMore() {
    try {
      this.retrieveDocument();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    if (this.images == null) {
      return Optional.empty();
    }
    Optional<InputStream> image = this.getImage(this.nextIndex);
    if (image.isEmpty()) {
      Optional<InputStream> secondDocument = this.documentIterator.nextIfMore();
      if (secondDocument.isPresent()) {
        throw new IllegalStateException("There should be only one document when scanning to PDF.");
      } else {
        return Optional.empty();
      }
    } else {
      ++this.nextIndex;
      return image;
    }
  }
}
