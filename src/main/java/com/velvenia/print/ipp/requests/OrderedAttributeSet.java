/*
 * Holds attributes keyed by attribute name in first-insertion order, so adding an attribute whose
 * name is already present replaces its value in place instead of adding a duplicate.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Attribute;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

class OrderedAttributeSet extends AbstractSet<Attribute<?>> implements Set<Attribute<?>> {
    private final LinkedHashMap<String, Attribute<?>> attributes = new LinkedHashMap<>();

    public OrderedAttributeSet() {
        super();
    }

    @Override
    public Iterator<Attribute<?>> iterator() {
        return Collections.unmodifiableMap(attributes).values().iterator();
    }

    @Override
    public int size() {
        return attributes.values().size();
    }

    @Override
    public boolean add(final Attribute<?> attribute) {
        final Attribute<?> previous = attributes.put(attribute.getName(), attribute);
        // Reports a change unless the new attribute equals the one it replaced; when the name is
        // new, previous is null and the result is true.
        return !attribute.equals(previous);
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        throw new UnsupportedOperationException();
    }
}
