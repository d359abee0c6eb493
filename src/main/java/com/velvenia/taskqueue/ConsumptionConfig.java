/*
 * Immutable pairing of a source queue with whether its messages may be handled concurrently. It is
 * built through a builder in which concurrency defaults to true.
 */
package com.velvenia.taskqueue;

import com.velvenia.queue.Queue;

public final class ConsumptionConfig<T>
{
    public final Queue<T> source;
    /**
     * When false, the provider requests a prefetch of one, and DefaultTaskQueue handles each
     * message on its receiving thread.
     */
    public final boolean concurrent;

    private ConsumptionConfig(Builder<T> builder)
    {
        this.source = builder.source;
        this.concurrent = builder.concurrent;
    }

    public static <T> Builder<T> builder(Queue<T> queue)
    {
        return new Builder<>(queue);
    }

    public static final class Builder<T>
    {
        private final Queue<T> source;
        private boolean concurrent = true;

        private Builder(Queue<T> source)
        {
            this.source = source;
        }

        public Builder<T> concurrent(boolean concurrent)
        {
            this.concurrent = concurrent;
            return this;
        }

        public ConsumptionConfig<T> build()
        {
            return new ConsumptionConfig<>(this);
        }
    }
}
