/*
 * Models a PDF dictionary as a map from names to writable values and writes it as "<< /Key value
 * ... >>". The kv overloads turn enum names, numbers and other values into entries. add refuses a
 * key that is already present, while addOrReplace overwrites it. Entries are written in the map's
 * iteration order.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

final class PdfDictionary implements PdfObject {

    private final Map<PdfName, Writable> dict;

    public static PdfDictionaryEntry kv(PdfName key, Writable value) {
        return new PdfDictionaryEntry(key, value);
    }

    public static PdfDictionaryEntry kv(Names key, Names value) {
        return new PdfDictionaryEntry(key.pdfName(), value.pdfName());
    }

    public static PdfDictionaryEntry kv(Names key, Writable object) {
        return new PdfDictionaryEntry(key.pdfName(), object);
    }

    /**
     * An int such as a length or page count picks this long overload over the float one, since
     * long converts to float, so 3 prints as 3.
     */
    public static PdfDictionaryEntry kv(Names key, long number) {
        return new PdfDictionaryEntry(key.pdfName(), new PdfIntegerNumber(number));
    }

    public static PdfDictionaryEntry kv(Names key, float number) {
        // Through the float's own shortest decimal, as widening it to double adds binary digits.
        return new PdfDictionaryEntry(key.pdfName(), new PdfRealNumber(Double.parseDouble(Float.toString(number))));
    }

    public static final class PdfDictionaryEntry {

        private final PdfName key;
        private final Writable value;

        public PdfDictionaryEntry(PdfName key, Writable value) {
            this.key = key;
            this.value = value;
        }

        public PdfName key() {
            return key;
        }

        public Writable value() {
            return value;
        }

        /**
         * Entries compare by key alone, so two entries with the same key but different values are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PdfDictionaryEntry that = (PdfDictionaryEntry) o;
            return Objects.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }
    }

    public PdfDictionary(PdfDictionaryEntry... entries) {
        // toMap throws IllegalStateException when two entries share a key, and
        // NullPointerException on a null value.
        dict = Arrays.stream(entries).collect(Collectors.toMap(PdfDictionaryEntry::key, PdfDictionaryEntry::value));
    }

    public void add(PdfDictionaryEntry... entries) {
        for (var entry : entries) {
            // Each entry is checked just before its own put, so entries ahead of a duplicate are
            // already stored when the exception is thrown.
            if (dict.containsKey(entry.key)) {
                throw new IllegalStateException("Duplicate key '" + entry.key + "'");
            }
            dict.put(entry.key, entry.value);
        }
    }

    public void addOrReplace(PdfDictionaryEntry... entries) {
        for (var entry : entries) {
            dict.put(entry.key, entry.value);
        }
    }

    public Map<PdfName, Writable> getMap() {
        return Collections.unmodifiableMap(dict);
    }

    @Override
    public byte[] toBytes() {
        var sb = new StringBuilder();
        sb.append("<< ");
        dict.forEach((PdfName k, Writable v) -> {
            // Keys print through PdfName.toString, which adds the slash; a Type/Page entry writes
            // "<< /Type /Page >>".
            sb.append(k).append(" ").append(WriteUtils.asString(v)).append(" ");
        });
        sb.append(">>");
        return WriteUtils.toBytes(sb.toString());
    }
}
