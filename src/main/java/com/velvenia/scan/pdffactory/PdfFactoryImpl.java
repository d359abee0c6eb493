/*
 * Turns the stored JPEG pages of a scan into one PDF file written beside them. A fresh
 * ActualFactory holds the inputs for a single call. It picks the requested pages by number,
 * decodes each through PdfGenerator, converts the media size from millimetres to PDF points, and
 * writes the bytes to scan.pdf in the scan's folder. Checked IOExceptions become
 * UncheckedIOException, both at the top and inside the stream of pages.
 */
package com.velvenia.scan.pdffactory;

import com.velvenia.pdf.JpegImage;
import com.velvenia.pdf.PaperSize;
import com.velvenia.pdf.PdfGenerator;
import com.velvenia.print.Pages;
import com.velvenia.print.models.MediaSize;
import com.velvenia.scan.pages.ScannedPage;
import com.velvenia.scan.repositories.ScannedPagesRepository.ScannedPagesPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okio.Buffer;

public final class PdfFactoryImpl implements PdfFactory {

    @Override
    public Path createPdfFrom(ScannedPagesPath scannedPages, MediaSize mediaSize, Pages pages) {
        try {
            return new ActualFactory(scannedPages, mediaSize, pages).writeFile();
        } catch (IOException ioException) {
            throw new UncheckedIOException(ioException);
        }
    }

    private final static class ActualFactory {

        /**
         * There are 72 points per inch and 25.4 mm per inch, so an A4 width of 210 mm gives about
         * 595.3 points.
         */
        private static final float POINT_PER_MILLIMETER = 2.83465f;

        private final ScannedPagesPath scannedPages;
        private final MediaSize mediaSize;
        private final Pages pages;

        public ActualFactory(ScannedPagesPath scannedPages, MediaSize mediaSize, Pages pages) {
            this.scannedPages = scannedPages;
            this.mediaSize = mediaSize;
            this.pages = pages;
        }

        public Path writeFile() throws IOException {
            List<JpegImage> jpegImages = generateListOfJpegs();
            byte[] pdf = PdfGenerator.generatePdf(jpegImages, getPaperSize());
            // Files.write with no options creates or overwrites the file, so a second call
            // replaces the earlier scan.pdf. The ".jpeg" listing in ScannedPagesRepository skips
            // this file.
            Path out = scannedPages.getPath().resolve("scan.pdf");
            Files.write(out, pdf);
            return out;
        }

        private PaperSize getPaperSize() {
            return PdfGenerator.paperSize(
                    new BigDecimal(mediaSize.getWidth(MediaSize.Scale.MILLI_METRES) * POINT_PER_MILLIMETER),
                    new BigDecimal(mediaSize.getHeight(MediaSize.Scale.MILLI_METRES) * POINT_PER_MILLIMETER));

        }

        private List<JpegImage> generateListOfJpegs() {
            List<ScannedPage> scannedPages = this.scannedPages.getScannedPages();
            IntStream allPages = pages.asRanges()
                    .stream()
                    .flatMapToInt(pageRange -> IntStream.rangeClosed(pageRange.start - 1, pageRange.end - 1));
            // An index is a position in the list sorted by page number, so page 1 is the first
            // stored file.
            return allPages.mapToObj(scannedPages::get)
                    .map(this::toJpegImage)
                    .collect(Collectors.toList());
        }

        private JpegImage toJpegImage(ScannedPage scannedPage) {
            // The okio buffer and its stream are both closed once decoding ends. The IOException
            // is wrapped because this runs inside a stream map.
            try (Buffer buffer = scannedPage.toBuffer(); InputStream inputStream = buffer.inputStream()) {
                return PdfGenerator.jpegImage(inputStream);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
