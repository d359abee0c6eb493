/*
 * Writes a real number in plain decimal notation, never with an exponent and always with at least
 * one fractional digit.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class PdfRealNumber implements PdfObject {

    private final BigDecimal number;

    /**
     * English symbols keep the decimal separator a dot whatever the default locale.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    static {
        // Enough fraction digits to print the full value: 1.0E-5 prints as 0.00001.
        FORMAT.setMaximumFractionDigits(340);
    }

    public PdfRealNumber(double number) {
        // String.valueOf keeps the double's shortest decimal, so 0.1 stays 0.1 rather than its
        // full binary expansion.
        this.number = new BigDecimal(String.valueOf(number));
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.toBytes(FORMAT.format(number));
    }
}
