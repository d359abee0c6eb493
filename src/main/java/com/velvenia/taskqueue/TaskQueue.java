/*
 * Delivers queued tasks to subscribers and can be closed.
 */
package com.velvenia.taskqueue;

public interface TaskQueue<T> extends Closeable
{
    void subscribe(TaskSubscriber<T> subscriber);
}
