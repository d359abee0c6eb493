/*
 * Functional interface for actions that take no arguments and return nothing.
 */
package com.velvenia.utils;

@FunctionalInterface
public interface NoArgCallback {
    void call();
}
