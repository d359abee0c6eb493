/*
 * Cuts a PDF into parts of at most a configured page count and returns each part's bytes and page
 * count in a SplitFile, together with the scaling flag. When splitting is off or the document
 * already fits, the input bytes are reused as a single part without being saved again. Split parts
 * are closed in the finally block, and the source document is closed by try-with-resources.
 */
package com.velvenia.print.postprocessing;

import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.print.exception.PostprocessingException;
import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import okio.ByteString;

import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;

@Singleton
public class PdfSplitter {

  public SplitFile split(final ByteString file, final PrintOptions options) {
    // Declared outside the try so the finally block can close the parts even when saving one of
    // them fails.
    List<PDDocument> parts = null;
    try (var document = loadPDF(file)) {
      Log.debug("Splitting pdf with %d pages into parts with max %d pages.",
          document.getNumberOfPages(), options.pagesPerPart);

      final List<Integer> partPages;
      final SplitFile split;
      // The strict comparison keeps a document with exactly pagesPerPart pages whole; with
      // pagesPerPart 10, a 25-page document is split into parts of 10, 10 and 5 pages.
      if (options.pagesPerPart != PrintOptions.NO_SPLITTING
          && document.getNumberOfPages() > options.pagesPerPart) {
        // A splitter per call, as it keeps the state of one split and this class is shared.
        final Splitter splitter = new Splitter();
        splitter.setSplitAtPage(options.pagesPerPart);

        parts = splitter.split(document);
        partPages = parts.stream()
                .map(PDDocument::getNumberOfPages)
                .toList();

        split = new SplitFile(
            parts.stream()
                .map(this::tryToSave)
                .collect(Collectors.toList()),
            options.shouldScale
        );
      } else {
        Log.debug("No splitting was done, file size = %d", file.size());
        partPages = List.of(document.getNumberOfPages());
        split = new SplitFile(List.of(new SplitFile.Part(file, document.getNumberOfPages())), options.shouldScale);
      }

      Log.info("document_split",
              JsonKeyValuePair.kv("originalSizeBytes", file.size()),
              JsonKeyValuePair.kv("documentId", options.documentId),
              JsonKeyValuePair.kv("totalPages", document.getNumberOfPages()),
              JsonKeyValuePair.kvInts("partPages", partPages),
              JsonKeyValuePair.kvInts("partSizesBytes", split.parts().stream()
                      .map(p -> p.contents().size())
                      .toList()));
      return split;
    } catch (IOException e) {
      // Only I/O failures reach here, because loadPDF and tryToSave already wrap their own errors
      // in PostprocessingException.
      throw new PostprocessingException("Failed to save PDF", e);
    } finally {
      if (parts != null) {
        parts.forEach(document -> {
          try {
            document.close();
          } catch (IOException e) {
            throw new PostprocessingException("Failed to close PDF", e);
          }
        });
      }
    }
  }

  private PDDocument loadPDF(ByteString file) {
    try {
      return PDDocument.load(file.toByteArray());
    } catch (IOException e) {
      throw new PostprocessingException("Failed to open PDF", e);
    }
  }

  /**
   * Serializes one part into memory but does not close it; closing is left to the finally block in
   * split.
   */
  private SplitFile.Part tryToSave(PDDocument document) {
    try (var partOutput = new ByteArrayOutputStream()) {
      document.save(partOutput);
      return new SplitFile.Part(ByteString.of(partOutput.toByteArray()), document.getNumberOfPages());
    } catch (IOException e) {
      throw new PostprocessingException("Failed to save PDF", e);
    }
  }

}
