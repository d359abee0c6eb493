/*
 * Writes text as a literal PDF string in parentheses. Only letters, digits, dot, hyphen, colon and
 * space are accepted, so the text is written without escaping; anything else throws at
 * construction.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PdfString implements PdfObject {

    private final String value;

    private static final Pattern ALLOWED_SYMBOLS = Pattern.compile("^[a-zA-Z0-9.\\-: ]*$");

    public PdfString(String value) {
        // A null value throws NullPointerException from the matcher; an empty value matches and
        // writes ().
        Matcher m = ALLOWED_SYMBOLS.matcher(value);
        if (!m.matches()) {
            throw new IllegalArgumentException("String '" + value + "' contains unsupported characters");
        }
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.toBytes("(" + value + ')');
    }
}
