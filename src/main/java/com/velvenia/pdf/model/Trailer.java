/*
 * Builds the PDF trailer from the root and info references, plus the object count and byte offset
 * read from the cross-reference table.
 */
package com.velvenia.pdf.model;

import static com.velvenia.pdf.model.PdfDictionary.kv;

import com.velvenia.pdf.utils.WriteUtils;

final class Trailer implements Writable {
    private final PdfDictionary dictionary;
    private final CrossReferenceTable xRefTable;

    Trailer(IndirectReference rootReference, IndirectReference infoReference, CrossReferenceTable xRefTable) {
        dictionary = new PdfDictionary(kv(Names.ROOT, rootReference), kv(Names.INFO, infoReference));
        this.xRefTable = xRefTable;
    }

    @Override
    public byte[] toBytes() {
        // Size is read when writing rather than at construction, so it counts objects registered
        // after the trailer was built.
        dictionary.add(kv(Names.SIZE, xRefTable.numberOfObjects()));
        return WriteUtils.toBytes(String.format("""
                        trailer
                        %s
                        startxref
                        %d
                        %s""",
                WriteUtils.asString(dictionary),
                xRefTable.byteOffset(),
                EOF));
    }

    /**
     * Passed as a format argument rather than inside the format string, so both percent signs
     * reach the output unchanged.
     */
    private static final String EOF = "%%EOF\n";
}
