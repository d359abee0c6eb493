package com.velvenia.utils;

import java.util.Iterator;

/**
 * Interface that combines {@link Iterator} and {@link AutoCloseable}.
 *
 * @param <T> the type of objects that will be yielded in the stream
 */
public interface AutoCloseableIterator<T> extends Iterator<T>, AutoCloseable {
}
