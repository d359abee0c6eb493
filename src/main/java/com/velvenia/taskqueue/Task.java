/*
 * An immutable task that wraps a Context holding the triggering event, the creation time and typed
 * details. The Context is the form that is serialized and sent through the queue.
 */
package com.velvenia.taskqueue;

import com.velvenia.event.Event;
import com.velvenia.event.ServerTime;

import java.time.Instant;
import java.util.function.Supplier;

public class Task<T>
{
    /**
     * Creation times come from ServerTime rather than the local clock.
     */
    private static final Supplier<Instant> TIMESTAMPER = ServerTime::now;

    private final Context<T> context;

    private Task(Context<T> context)
    {
        this.context = context;
    }

    public static <T> Task<T> createTask(Context<T> taskContext)
    {
        return new Task<>(taskContext);
    }

    public Event getEvent()
    {
        return context.event;
    }

    public T getDetails()
    {
        return context.details;
    }

    public Instant getTimestamp()
    {
        return context.createdAt;
    }

    public static final class Context<T>
    {
        private final Event event;
        private final Instant createdAt;
        private final T details;

        private Context(Event event, Instant createdAt, T details)
        {
            this.event = event;
            this.createdAt = createdAt;
            this.details = details;
        }

        /**
         * Copies the given task's creation time, so a follow-up context derived from that task
         * reports the same timestamp.
         */
        public Context(Task<?> task, Event event, T details)
        {
            this(event, task.context.createdAt, details);
        }

        public static <T> Context<T> create(Event event, T details)
        {
            return new Context<>(event, TIMESTAMPER.get(), details);
        }
    }
}
