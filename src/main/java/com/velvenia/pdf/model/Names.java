/*
 * Lists the fixed PDF keys and values this writer uses, each built once as a PdfName.
 */
package com.velvenia.pdf.model;

enum Names {

    TYPE("Type"),
    MEDIA_BOX("MediaBox"),
    PARENT("Parent"),
    RESOURCES("Resources"),
    CONTENTS("Contents"),
    PAGE("Page"),
    SUBTYPE("Subtype"),
    BITS_PER_COMPONENT("BitsPerComponent"),
    COLOR_SPACE("ColorSpace"),
    FILTER("Filter"),
    HEIGHT("Height"),
    WIDTH("Width"),
    LENGTH("Length"),
    X_OBJECT("XObject"),
    IMAGE("Image"),
    DEVICE_RGB("DeviceRGB"),
    CATALOG("Catalog"),
    PAGES("Pages"),
    KIDS("Kids"),
    ROOT("Root"),
    INFO("Info"),
    COUNT("Count"),
    SIZE("Size"),
    PRODUCER("Producer"),
    CREATION_DATE("CreationDate"),
    DCT_DECODE("DCTDecode");

    private final PdfName name;

    Names(String name) {
        // A constant that failed PdfName's alphanumeric check would break initialization of the
        // whole enum.
        this.name = new PdfName(name);
    }

    public PdfName pdfName() {
        return name;
    }

}
