/*
 * Exposes a queue's name and the class object for its element type.
 */
package com.velvenia.queue;

public interface Queue<T> {
    String getName();
    Class<T> getType();
}
