/*
 * Sends task contexts to a queue and can be closed.
 */
package com.velvenia.taskqueue;

public interface TaskPublisher<T> extends Closeable
{
    void publish(Task.Context<T> contextTask);
}
