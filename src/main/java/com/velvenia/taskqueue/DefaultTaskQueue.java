/*
 * Consumes JSON task messages from one JMS destination and hands them to a subscriber. subscribe
 * starts a named thread that blocks on receive until the thread is interrupted. Each message is
 * decoded into a Task and passed to the subscriber, either inline or on a separate thread,
 * depending on the subscriber's concurrency setting. Handler errors are logged, and the message is
 * acknowledged whether handling succeeded or not.
 */
package com.velvenia.taskqueue;

import com.velvenia.logging.Log;
import com.velvenia.utils.VelveniaThreadFactory;
import com.velvenia.utils.ThreadUtils;
import com.velvenia.utils.json.JsonUtils;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.lang.reflect.Type;
import java.util.Optional;
import java.util.function.Consumer;

public class DefaultTaskQueue<T> implements TaskQueue<T>
{
    private final Session session;
    private final MessageConsumer consumer;
    /**
     * Built by TaskType from the details class and passed to the JSON parser when each message is
     * decoded.
     */
    private final Type type;

    public DefaultTaskQueue(Session session, Destination destination, Class<T> type)
    {
        this.session = session;
        this.consumer = createConsumer(destination);
        this.type = new TaskType(type);
    }

    @Override
    public void subscribe(TaskSubscriber<T> subscriber)
    {
        // Each call starts its own thread, and all such threads share this queue's single consumer
        // and session.
        Thread t = VelveniaThreadFactory.newThreadWithName(() -> startSubscription(subscriber), subscriber.getName());
        t.start();
    }

    private void startSubscription(TaskSubscriber<T> subscriber)
    {
        // A null from receive, which JMS returns when the consumer is closed, is skipped rather
        // than handled.
        while (!Thread.currentThread().isInterrupted())
        {
            getNextMessage().ifPresent(message -> handleMessage(subscriber, message));
        }
    }

    private void handleMessage(TaskSubscriber<T> subscriber, Message message)
    {
        try
        {
            tryToHandleMessage(subscriber, message);
        }
        catch (Exception exception)
        {
            // Catches failures during dispatch, including an acknowledge error from the inline
            // path, so the receive loop continues.
            Log.error(exception, "taskqueue_message_handling_error");
        }
    }

    private void tryToHandleMessage(TaskSubscriber<T> subscriber, Message message)
    {
        wrap(subscriber).accept(message);
    }

    private Consumer<Message> wrap(TaskSubscriber<T> handler)
    {
        // Example: with concurrent true, the loop returns to receive as soon as the task is handed
        // off, so several tasks can run at once. With false, the next receive waits until this
        // handler finishes.
        return handler.getConfig().concurrent? wrapAsync(handler) : wrapSync(handler);
    }

    private Consumer<Message> wrapAsync(TaskSubscriber<T> handler)
    {
        // The message is acknowledged on the worker thread after the handler finishes, not when it
        // is received.
        return message -> ThreadUtils.run(() -> wrapSync(handler).accept(message));
    }

    private Consumer<Message> wrapSync(TaskSubscriber<T> handler)
    {
        return message -> {
            try
            {
                handler.handle(getAsTask(message));
            }
            catch (Exception exception)
            {
                // A decode failure from getAsTask is caught here too, because the decoding runs
                // inside this try block.
                Log.error(exception, "taskqueue_message_handling_error");
            }
            finally
            {
                // Acknowledges even after a failure. Under individual acknowledgement, this
                // confirms only this one message.
                acknowledge(message);
            }
        };
    }

    @Override
    public void close()
    {
        try
        {
            session.close();
        }
        catch (JMSException ignored) {}
    }

    private Optional<Message> getNextMessage()
    {
        try
        {
            return Optional.ofNullable(consumer.receive());
        }
        catch (JMSException e)
        {
            // An error here is not inside handleMessage's catch, so it leaves the receive loop and
            // ends the subscriber thread.
            throw new RuntimeException(e);
        }
    }

    private void acknowledge(Message message)
    {
        try
        {
            message.acknowledge();
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }

    private MessageConsumer createConsumer(Destination destination)
    {
        try
        {
            return session.createConsumer(destination);
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Task<T> getAsTask(Message message)
    {
        try
        {
            // Assumes a text message, as DefaultTaskPublisher sends. Any other message type fails
            // the cast and is logged by wrapSync's catch.
            TextMessage textMessage = (TextMessage) message;
            Task.Context<T> taskContext = JsonUtils.fromJson(textMessage.getText(), type);
            return Task.createTask(taskContext);
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }
}
