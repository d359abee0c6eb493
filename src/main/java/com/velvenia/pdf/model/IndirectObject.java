/*
 * A numbered PDF object that others point to; getReference builds a new reference on every call.
 */
package com.velvenia.pdf.model;

interface IndirectObject<T extends PdfObject> extends PdfObject {

    int objectNumber();

    int generationNumber();

    T object();

    default IndirectReference getReference() {
        return new IndirectReference(this);
    }
}
