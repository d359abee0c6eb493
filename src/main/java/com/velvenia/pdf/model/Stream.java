/*
 * Serializes a byte payload as a PDF indirect stream object: the constructor takes an object
 * number from the supplier, and toBytes writes the object header, the dictionary, the stream body
 * and the end markers in that order.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

final class Stream implements IndirectObject<Stream> {
    private final byte[] streamContent;
    private final PdfDictionary dictionary;
    private final int generationNumber = 0;
    private final int objectNumber;

    public Stream(byte[] streamContent, PdfDictionary dictionary, ObjectNumberSupplier objectNumbers) {
        // The number comes from registering this instance with the supplier before the other
        // fields are set; the generation number stays 0.
        this.objectNumber = objectNumbers.register(this);
        this.streamContent = streamContent;
        this.dictionary = dictionary;
    }

    public IndirectObject<Stream> get() {
        return this;
    }

    @Override
    public int objectNumber() {
        return objectNumber;
    }

    @Override
    public int generationNumber() {
        return generationNumber;
    }

    @Override
    public Stream object() {
        return this;
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.concat(
                WriteUtils.toBytes(objectNumber + " 0 obj\n"),
                dictionary.toBytes(),
                WriteUtils.toBytes("\nstream\n"),
                streamContent,
                WriteUtils.toBytes("\nendstream\nendobj\n")
        );
    }
}
