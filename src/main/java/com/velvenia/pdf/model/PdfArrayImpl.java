/*
 * Growable PDF array backed by a list built from the constructor arguments; values returns that
 * list itself, not a copy.
 */
package com.velvenia.pdf.model;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

final class PdfArrayImpl implements PdfArray {

    private final List<Writable> array;

    PdfArrayImpl(Writable... objects) {
        array = Arrays.stream(objects).collect(Collectors.toList());
    }

    @Override
    public void add(Writable object) {
        array.add(object);
    }

    @Override
    public List<Writable> values() {
        return array;
    }
}
