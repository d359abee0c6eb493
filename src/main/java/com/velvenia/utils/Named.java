/*
 * Pairs a name with a value in two final public fields.
 */
package com.velvenia.utils;

public class Named<T> {
    public final String name;
    public final T value;

    public Named(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
