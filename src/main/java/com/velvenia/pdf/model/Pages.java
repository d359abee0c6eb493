/*
 * Represents the root of the page tree: it keeps the Page objects for writing and their references
 * in the Kids array.
 */
package com.velvenia.pdf.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.velvenia.pdf.model.Names.COUNT;
import static com.velvenia.pdf.model.Names.KIDS;
import static com.velvenia.pdf.model.PdfDictionary.kv;

final class Pages implements PdfObject {

    private final PdfDictionary dictionary;
    private final List<Page> pages = new ArrayList<>();
    private final PdfArray kids;

    public Pages() {
        dictionary = new PdfDictionary(kv(Names.TYPE, Names.PAGES));
        this.kids = new PdfArrayImpl();
    }

    public void addPage(Page page) {
        pages.add(page);
        kids.add(page.getPageReference());
    }

    public List<Page> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Override
    public byte[] toBytes() {
        // toBytes runs more than once, since the cross-reference table serializes every object
        // again, so plain add would throw on the second call; three pages write /Count 3.
        dictionary.addOrReplace(kv(KIDS, kids),
                kv(COUNT, pages.size()));
        return dictionary.toBytes();
    }
}
