/*
 * Builds one PDF that holds a given number of back-to-back copies of an input PDF, optionally
 * padded for duplex printing, and returns its bytes with the resulting page count. Both documents
 * are opened and closed within a single call, and a PDFBox I/O failure is rethrown as a
 * PostprocessingException.
 */
package com.velvenia.print.postprocessing;

import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.print.exception.PostprocessingException;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.ByteString;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

@Singleton
public class PdfDuplicator {

    private final PDFMergerUtility merger = new PDFMergerUtility();

    public record Result(ByteString contents, int pages) { }

    public Result duplicate(final ByteString document, int copies, boolean duplex) {
        try (final var destinationDocument = new PDDocument();
             final var originalDocument = PDDocument.load(document.toByteArray())) {

            // In duplex mode an odd page count gets a blank page between copies so each copy starts on a new sheet
            final var needBlankPages = duplex && originalDocument.getNumberOfPages() % 2 == 1;
            // The blank padding page takes the last page's media box, so it matches the sheet size
            // that each copy ended on.
            final var lastPageSize = originalDocument.getPage(originalDocument.getNumberOfPages() - 1).getMediaBox();

            // With copies of zero or less the loop is skipped and an empty document is saved.
            for (var i = 0; i < copies; i++) {
                merger.appendDocument(destinationDocument, originalDocument);
                // No padding follows the final copy, so a 3-page original with 2 duplex copies
                // yields 3 + 1 + 3 = 7 pages, not 8.
                if (needBlankPages && i < copies - 1) {
                    destinationDocument.addPage(new PDPage(lastPageSize));
                }
            }

            final var numberOfPages = destinationDocument.getNumberOfPages();

            try (final var output = new ByteArrayOutputStream()) {
                destinationDocument.save(output);

                Log.info("document_duplicated",
                        JsonKeyValuePair.kv("copies", copies),
                        JsonKeyValuePair.kv("duplex", duplex),
                        JsonKeyValuePair.kv("originalPages", originalDocument.getNumberOfPages()),
                        JsonKeyValuePair.kv("newPages", numberOfPages));
                return new Result(ByteString.of(output.toByteArray()), numberOfPages);
            }
        } catch (IOException e) {
            throw new PostprocessingException("Failed to duplicate PDF", e);
        }
    }
}
