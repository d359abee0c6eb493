/*
 * Turns a list of JPEG images into the bytes of a PDF with one page per image, each page sized to
 * the given paper size. The generatePdf overloads default to A4 and go through the private
 * Builder, which adds a Page per image to a new PdfDocument in list order and serializes it. The
 * jpegImage factory reads the stream fully once and computes the dimensions up front, so the bytes
 * can be handed out again and again.
 */
package com.velvenia.pdf;

import com.velvenia.pdf.model.Page;
import com.velvenia.pdf.model.PdfDocument;
import com.velvenia.pdf.utils.DimensionsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.List;

public final class PdfGenerator {

    /**
     * A4 in points at 72 per inch: 210 mm / 25.4 × 72 ≈ 595.28 and 297 mm ≈ 841.89.
     */
    public static final PaperSize A4 = paperSize(new BigDecimal("595.28"), new BigDecimal("841.89"));

    public static byte[] generatePdf(List<JpegImage> pages, PaperSize paperSize) {
        return new Builder(pages).withPaperSize(paperSize).generatePdf();
    }

    public static byte[] generatePdf(List<JpegImage> pages) {
        return generatePdf(pages, A4);
    }

    private static final class Builder {

        private final List<JpegImage> imagePages;
        private PaperSize paperSize;

        public Builder(List<JpegImage> imagePages) {
            this.imagePages = imagePages;
        }

        public Builder withPaperSize(PaperSize paperSize) {
            this.paperSize = paperSize;
            return this;
        }

        /**
         * Every image becomes its own Page built against the same document, so pages appear in
         * list order; an empty list still yields a document, with an empty page tree.
         */
        public byte[] generatePdf() {
            var document = new PdfDocument();
            for (var image : imagePages) {
                document.addPage(new Page(document, paperSize, image));
            }
            return document.toBytes();
        }
    }

    public static PaperSize paperSize(BigDecimal widthInPoints, BigDecimal heightInPoints) {
        return new PaperSize() {

            @Override
            public BigDecimal widthInPoints() {
                return widthInPoints;
            }

            @Override
            public BigDecimal heightInPoints() {
                return heightInPoints;
            }
        };
    }

    public static JpegImage jpegImage(InputStream is) {
        // The whole stream is read into memory and is not closed here; an IOException surfaces as
        // UncheckedIOException.
        byte[] data = tryGetAllBytes(is);
        var dimensions = DimensionsUtils.getDimensions(data);
        return new JpegImage() {

            @Override
            public InputStream image() {
                // A new stream over the same array on every call, so the image can be read more
                // than once.
                return new ByteArrayInputStream(data);
            }

            @Override
            public JpegImage.Dimensions dimensions() {
                return dimensions;
            }
        };
    }

    private static byte[] tryGetAllBytes(InputStream is) {
        try {
            return is.readAllBytes();
        } catch (IOException ioException) {
            throw new UncheckedIOException(ioException);
        }
    }

}
