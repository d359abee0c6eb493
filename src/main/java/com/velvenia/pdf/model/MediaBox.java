/*
 * Represents a page's MediaBox array [0 0 width height] built from a PaperSize. It also supplies
 * the formatted width and height that ContentStream scales the image to. It cannot be changed
 * after construction.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.PaperSize;
import com.velvenia.pdf.utils.WriteUtils;

import java.math.BigDecimal;
import java.util.List;

final class MediaBox implements PdfArray {

    private final BigDecimal widthInPoints;
    private final BigDecimal heightInPoints;

    private static final int x = 0;
    private static final int y = 0;

    public MediaBox(PaperSize paperSize) {
        this.widthInPoints = paperSize.widthInPoints();
        this.heightInPoints = paperSize.heightInPoints();
    }

    public String widthFormatted() {
        // The value goes through double and PdfRealNumber, so 595.28 prints as 595.28 and 600
        // prints as 600.0.
        return WriteUtils.asString(toPdfObject(widthInPoints));
    }

    public String heightFormatted() {
        return WriteUtils.asString(toPdfObject(heightInPoints));
    }

    /**
     * Overloads decide the output: the BigDecimal sizes take this real-number path, while the int
     * origin values x and y take the integer one.
     */
    private static PdfObject toPdfObject(Number number) {
        return new PdfRealNumber(number.doubleValue());
    }

    private static PdfObject toPdfObject(int number) {
        return new PdfIntegerNumber(number);
    }

    @Override
    public void add(Writable object) {
        throw new UnsupportedOperationException("Cannot add objects to MediaBox after construction");
    }

    @Override
    public List<Writable> values() {
        // For A4 this writes [0 0 595.28 841.89].
        return List.of(toPdfObject(x),
                toPdfObject(y),
                toPdfObject(widthInPoints),
                toPdfObject(heightInPoints));
    }
}
