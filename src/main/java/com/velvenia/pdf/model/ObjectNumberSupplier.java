/*
 * Hands out object numbers and keeps every registered object in registration order for the
 * cross-reference table.
 */
package com.velvenia.pdf.model;

import java.util.ArrayList;
import java.util.List;

final class ObjectNumberSupplier {

    private final List<IndirectObject<?>> references = new ArrayList<>();

    public List<IndirectObject<?>> getReferences() {
        return references;
    }

    public int register(IndirectObject<?> object) {
        references.add(object);
        // The size after adding, so the first object gets 1 and numbers run without gaps.
        return references.size();
    }
}
