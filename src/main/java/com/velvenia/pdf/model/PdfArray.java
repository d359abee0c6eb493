/*
 * Writes a PDF array as its values separated by spaces inside brackets, e.g. [0 0 595.28 841.89].
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.util.List;
import java.util.stream.Collectors;

interface PdfArray extends PdfObject {

    void add(Writable object);

    List<Writable> values();

    default int size() {
        return values().size();
    }

    @Override
    default byte[] toBytes() {
        return WriteUtils.toBytes(values().stream()
                .map(WriteUtils::asString)
                .collect(Collectors.joining(" ", "[", "]")));
    }
}
