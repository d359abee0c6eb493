/*
 * Writes a pointer to an indirect object as "number generation R", e.g. "3 0 R". The numbers are
 * read from the target object each time it is written.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

final class IndirectReference implements Writable {

    private final IndirectObject<?> reference;

    public IndirectReference(IndirectObject<?> reference) {
        this.reference = reference;
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.toBytes(String.format("%d %d R",
                reference.objectNumber(),
                reference.generationNumber()));
    }
}
