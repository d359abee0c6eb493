/*
 * Holds the document info dictionary: a fixed Producer string and a creation time taken when the
 * object is constructed.
 */
package com.velvenia.pdf.model;

import java.time.LocalDateTime;

import static com.velvenia.pdf.model.PdfDictionary.kv;

final class DocumentInformation implements PdfObject {

    /**
     * Must use only characters that PdfString accepts, or construction throws.
     */
    private static final String PRODUCER = "velvenia-pdf 0.0.1";

    private final PdfDictionary dict;

    /**
     * Uses the local clock, with no time zone, through PdfDate.
     */
    public DocumentInformation() {
        dict = new PdfDictionary(kv(Names.PRODUCER, new PdfString(PRODUCER)),
                kv(Names.CREATION_DATE, new PdfDate(LocalDateTime.now())));
    }

    PdfDictionary getDictionary() {
        return dict;
    }

    @Override
    public byte[] toBytes() {
        return dict.toBytes();
    }
}
