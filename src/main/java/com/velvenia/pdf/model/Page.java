/*
 * Builds one PDF page that shows a single JPEG: a page dictionary, a content stream drawing the
 * image over the media box, and the image XObject, all numbered through the document's shared
 * supplier. The page dictionary is created first and filled in last. Its number names the image
 * resource, and the other objects must exist before they can be referenced. toBytes writes the
 * page, contents and image in that same creation order.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.JpegImage;
import com.velvenia.pdf.PaperSize;
import com.velvenia.pdf.utils.WriteUtils;

import static com.velvenia.pdf.model.Names.CONTENTS;
import static com.velvenia.pdf.model.Names.MEDIA_BOX;
import static com.velvenia.pdf.model.Names.PAGE;
import static com.velvenia.pdf.model.Names.PARENT;
import static com.velvenia.pdf.model.Names.RESOURCES;
import static com.velvenia.pdf.model.Names.TYPE;
import static com.velvenia.pdf.model.Names.X_OBJECT;
import static com.velvenia.pdf.model.PdfDictionary.kv;

public final class Page implements Writable {

    private final IndirectObject<Stream> contents;
    private final XObject xObject;

    private final IndirectObject<PdfDictionary> page;

    public Page(PdfDocument document, PaperSize paperSize, JpegImage image) {
        page = IndirectFactory.from(new PdfDictionary(), document.getObjectNumbers());
        // The image is named after the page's own object number, e.g. /X4, which is unique per
        // page and passes PdfName's alphanumeric check.
        var xObjectName = new PdfName("X" + page.objectNumber());
        var mediaBox = new MediaBox(paperSize);
        contents = new ContentStream(
                mediaBox,
                xObjectName,
                document.getObjectNumbers())
                .getIndirect();
        xObject = new XObject(image, document.getObjectNumbers());
        var resources = new PdfDictionary(
                kv(X_OBJECT,
                        new PdfDictionary(
                                kv(xObjectName,
                                        xObject.getIndirect().getReference())
                        )));
        // add rejects duplicate keys, so this fill happens once; PARENT links back to the
        // document's Pages node.
        page.object().add(
                kv(TYPE, PAGE),
                kv(MEDIA_BOX, mediaBox),
                kv(PARENT, document.pagesReference()),
                kv(RESOURCES, resources),
                kv(CONTENTS, contents.getReference())

        );
    }

    IndirectReference getPageReference() {
        return page.getReference();
    }

    @Override
    public byte[] toBytes() {
        return WriteUtils.concat(page, contents, xObject);
    }
}
