/*
 * Writes a whole number in plain decimal, e.g. -12, with no exponent or grouping.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

public class PdfIntegerNumber implements PdfObject {

    private final long number;

    public PdfIntegerNumber(long number) {
        this.number = number;
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.toBytes(String.valueOf(number));
    }
}
