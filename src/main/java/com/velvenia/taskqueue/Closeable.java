/*
 * Something that releases its resources through a single close call.
 */
package com.velvenia.taskqueue;

public interface Closeable
{
    void close();
}
