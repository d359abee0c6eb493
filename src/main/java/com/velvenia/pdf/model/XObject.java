/*
 * Wraps a JPEG as a PDF image XObject. The image bytes are read in full and stored in a Stream
 * whose dictionary declares 8 bits per component, DeviceRGB, the DCTDecode filter, the image
 * dimensions and the byte length. Both toBytes and getIndirect delegate to that stream.
 */
package com.velvenia.pdf.model;

import static com.velvenia.pdf.model.PdfDictionary.kv;

import com.velvenia.pdf.JpegImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class XObject implements PdfObject {
    private final Stream content;

    XObject(JpegImage image, ObjectNumberSupplier objectNumbers) {
        // The input is drained once here, and its length feeds the Length entry, so it must be
        // read before the dictionary is built.
        var stream = tryGetAllBytes(image.image());
        this.content = new Stream(
                stream,
                new PdfDictionary(
                        kv(Names.TYPE, Names.X_OBJECT),
                        kv(Names.SUBTYPE, Names.IMAGE),
                        kv(Names.BITS_PER_COMPONENT, 8L),
                        kv(Names.COLOR_SPACE, Names.DEVICE_RGB),
                        kv(Names.FILTER, Names.DCT_DECODE),
                        kv(Names.HEIGHT, image.dimensions().height()),
                        kv(Names.WIDTH, image.dimensions().width()),
                        kv(Names.LENGTH, stream.length)),
                objectNumbers);
    }

    public IndirectObject<Stream> getIndirect() {
        return content.get();
    }

    private byte[] tryGetAllBytes(InputStream inputStream) {
        try {
            return inputStream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public byte[] toBytes() {
        return content.toBytes();
    }
}
