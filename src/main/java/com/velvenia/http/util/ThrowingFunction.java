/*
 * A one-argument function whose apply may throw a checked exception E.
 */
package com.velvenia.http.util;

@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Exception> {
    R apply(T t) throws E;
}
