/*
 * Turns a single nextIfMore producer, which returns empty at the end, into a standard Iterator by
 * caching one fetched value between hasNext and next.
 */
package com.velvenia.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;

public abstract class IteratorWithoutPeeking<T> implements Iterator<T> {

    private boolean shouldRetrieveNext;
    private Optional<T> nextValue;

    public IteratorWithoutPeeking() {
        this.shouldRetrieveNext = true;
        this.nextValue = Optional.empty();
    }

    abstract public Optional<T> nextIfMore();

    private void retrieveNext() {
        if (!shouldRetrieveNext) {
            return;
        }
        this.nextValue = this.nextIfMore();
        this.shouldRetrieveNext = false;
    }

    @Override
    final public boolean hasNext() {
        this.retrieveNext();
        return this.nextValue.isPresent();
    }

    @Override
    final public T next() {
        this.retrieveNext();
        // Marks the cached value as consumed, so the following hasNext or next fetches again. Once
        // the source is exhausted, nextIfMore is called on every later call and must keep
        // returning empty.
        this.shouldRetrieveNext = true;
        return nextValue.orElseThrow(NoSuchElementException::new);
    }
}
