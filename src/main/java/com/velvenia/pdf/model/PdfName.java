/*
 * Represents a PDF name, written with a leading slash, e.g. /Page. Only letters and digits are
 * allowed, so the name is written without escaping. Equality by the bare text lets names serve as
 * dictionary keys.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

final class PdfName implements PdfObject {

    private final String name;

    public PdfName(String name) {
        checkName(name);
        this.name = Objects.requireNonNull(name);
    }

    private void checkName(String name) {
        // isAlphanumeric is false for null and for an empty string, so both are rejected before
        // requireNonNull runs; Unicode letters and digits pass.
        if (!StringUtils.isAlphanumeric(name))
            throw new IllegalArgumentException("PdfName must only contain alpha-numerical characters but got '" + name + "'");
    }

    public String name() {
        return name;
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.toBytes("/" + name);
    }

    /**
     * The written form, which PdfDictionary relies on when it appends keys.
     */
    @Override
    public String toString() {
        return "/" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PdfName pdfName = (PdfName) o;
        return Objects.equals(name, pdfName.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
