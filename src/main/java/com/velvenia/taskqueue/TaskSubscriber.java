/*
 * Task consumer with a name, a per-task handler and its queue consumption config.
 */
package com.velvenia.taskqueue;

public interface TaskSubscriber<T> {
    String getName();

    void handle(Task<T> task);

    ConsumptionConfig<T> getConfig();
}
