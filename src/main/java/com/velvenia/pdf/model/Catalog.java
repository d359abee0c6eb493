/*
 * Holds the document's root dictionary of type Catalog, which must be linked to the page tree
 * through setPages before it is written.
 */
package com.velvenia.pdf.model;

import static com.velvenia.pdf.model.PdfDictionary.kv;

final class Catalog implements PdfObject {

    private final PdfDictionary dictionary;

    public Catalog() {
        dictionary = new PdfDictionary(kv(Names.TYPE, Names.CATALOG));
    }

    public void setPages(IndirectReference pagesReference) {
        dictionary.add(kv(Names.PAGES, pagesReference));
    }

    @Override
    public byte[] toBytes() {
        // Writing fails fast when setPages was never called, since a root without a Pages entry
        // gives no page tree.
        if (!dictionary.getMap().containsKey(Names.PAGES.pdfName())) {
            throw new IllegalStateException("Catalog cannot be written - Pages reference not set.");
        }
        return dictionary.toBytes();
    }
}
