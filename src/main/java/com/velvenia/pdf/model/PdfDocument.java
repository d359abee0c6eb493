/*
 * Assembles the whole PDF file: the header; the info, catalog and page-tree objects; each page's
 * objects; and finally the cross-reference table and trailer. All objects share one
 * ObjectNumberSupplier, which exists before any of them. The write order must match registration
 * order, because the xref table computes offsets by walking that list.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

public final class PdfDocument implements Writable {

    private final IndirectObject<DocumentInformation> info;
    private final IndirectObject<Catalog> root;
    private final IndirectObject<Pages> pages;

    private final ObjectNumberSupplier objectNumbers = new ObjectNumberSupplier();

    public PdfDocument() {
        // Info, Catalog and Pages take numbers 1, 2 and 3, and toBytes writes them in that same
        // order.
        info = IndirectFactory.from(new DocumentInformation(), objectNumbers);
        root = IndirectFactory.from(new Catalog(), objectNumbers);
        pages = IndirectFactory.from(new Pages(), objectNumbers);
        root.object().setPages(pages.getReference());
    }

    IndirectReference pagesReference() {
        return pages.getReference();
    }

    ObjectNumberSupplier getObjectNumbers() {
        return objectNumbers;
    }

    public void addPage(Page page) {
        pages.object().addPage(page);
    }

    @Override
    public byte[] toBytes() {
        var header = new Header();
        var result = WriteUtils.concat(
                header,
                info,
                root,
                pages);
        for (var page : pages.object().getPages()) {
            result = WriteUtils.concat(result,
                    page);
        }

        // Only the header length is passed in; every object offset is recomputed by serializing
        // each object again.
        var xRefTable = new CrossReferenceTable(header.toBytes().length, objectNumbers);
        var trailer = new Trailer(root.getReference(), info.getReference(), xRefTable);
        return WriteUtils.concat(result, xRefTable, trailer);
    }
}
