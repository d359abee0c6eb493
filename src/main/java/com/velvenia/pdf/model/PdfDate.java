/*
 * Writes a date-time as a PDF string: D: followed by fourteen digits running from year to second,
 * with no zone offset.
 */
package com.velvenia.pdf.model;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class PdfDate implements PdfObject {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private final PdfObject delegate;

    public PdfDate(LocalDateTime date) {
        // The result holds only digits and a colon, which PdfString accepts.
        delegate = new PdfString("D:" + FORMATTER.format(date));
    }

    @Override
    public byte[] toBytes() {
        return delegate.toBytes();
    }
}
