/*
 * Hands out task queues and publishers backed by the embedded broker, starting the broker on the
 * first request. All of them share one lazily created JMS connection to the default broker URL.
 * Each one gets its own non-transacted session with individual acknowledgement. A non-concurrent
 * consumer's destination adds a prefetch size of one, while publishers use the bare queue name.
 * close stops the broker, then closes the connection if one was made.
 */
package com.velvenia.taskqueue;

import com.google.inject.Singleton;
import com.velvenia.queue.Queue;

import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ActiveMQQueue;

@Singleton
public class TaskQueueProvider implements Closeable
{
    private final TaskBroker broker = new TaskBroker();
    /**
     * Created on the first session request and started at once, since JMS delivers no messages to
     * consumers until the connection is started.
     */
    private Connection connection;

    public <T> TaskQueue<T> getTaskQueue(ConsumptionConfig<T> config)
    {
        broker.ensureStarted();
        Session session = createSession(config);
        Destination destination = createQueue(config.source.getName(), config.concurrent);
        return new DefaultTaskQueue<>(session, destination, config.source.getType());
    }

    public <T> TaskPublisher<T> getTaskPublisher(Queue<T> queue)
    {
        broker.ensureStarted();
        Session session = createSession(queue);
        Destination destination = createQueue(queue.getName(), true);
        return new DefaultTaskPublisher<>(session, destination);
    }

    private Session createSession(ConsumptionConfig<?> config)
    {
        try
        {
            // false means no transaction. INDIVIDUAL_ACKNOWLEDGE lets DefaultTaskQueue confirm
            // each message on its own, even when worker threads finish them out of order.
            return getConnection().createSession(false, ActiveMQSession.INDIVIDUAL_ACKNOWLEDGE);
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }

    private <T> Session createSession(Queue<T> queue)
    {
        // Builds a default config only to reuse the other overload; that overload uses the same
        // session mode whatever the config holds.
        return createSession(ConsumptionConfig.builder(queue).build());
    }

    private Destination createQueue(String queueName, boolean concurrent)
    {
        try
        {
            // Example: a queue named jobs with concurrent false becomes
            // jobs?consumer.prefetchSize=1. This ActiveMQ destination option lets the broker push
            // at most one message ahead to that consumer.
            return new ActiveMQQueue(queueName + (concurrent? "" : "?consumer.prefetchSize=1"));
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Connection getConnection()
    {
        if (connection == null)
        {
            connection = createConnection();
        }
        return connection;
    }

    private Connection createConnection()
    {
        try
        {
            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(ActiveMQConnection.DEFAULT_BROKER_URL);
            Connection connection = connectionFactory.createQueueConnection();
            connection.start();
            return connection;
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close()
    {
        broker.stop();
        try
        {
            if (connection != null)
                connection.close();
        }
        catch (JMSException ignored) {}
    }
}
