/*
 * Builds a page's drawing instructions: save the graphics state, scale the unit square to the
 * media box, paint the named image XObject, then restore the state. The text is wrapped in a
 * Stream with a Length entry, and getIndirect exposes the indirect object that the page's Contents
 * entry points to.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import static com.velvenia.pdf.model.PdfDictionary.kv;

final class ContentStream implements PdfObject {

    private final Stream content;

    ContentStream(MediaBox mediaBox, PdfName xObjectName, ObjectNumberSupplier objectNumbers) {
        // The cm matrix [w 0 0 h 0 0] stretches the image, which PDF draws in a 1×1 unit square,
        // over the whole page; for A4 it reads 595.28 0 0 841.89 cm.
        var stackOperations = """
                q
                %s 0 0 %s 0.0000 0.0000 cm
                %s Do
                Q""";
        var contentStream = WriteUtils.toBytes(String.format(stackOperations,
                mediaBox.widthFormatted(),
                mediaBox.heightFormatted(),
                xObjectName));
        // Length comes from the encoded byte array, so it counts bytes exactly as the stream body
        // holds them.
        content = new Stream(contentStream,
                new PdfDictionary(kv(Names.LENGTH, contentStream.length)),
                objectNumbers);
    }

    public IndirectObject<Stream> getIndirect() {
        return content.get();
    }

    @Override
    public byte[] toBytes() {
        return content.toBytes();
    }
}
