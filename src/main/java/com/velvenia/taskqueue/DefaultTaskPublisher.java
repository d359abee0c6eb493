/*
 * Publishes task contexts to one JMS destination. Each context is serialized to JSON and sent as
 * an ActiveMQ text message through a producer created once from the given session. JMS failures
 * surface as unchecked exceptions, and close closes the session and ignores any error.
 */
package com.velvenia.taskqueue;

import com.velvenia.utils.json.JsonUtils;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import org.apache.activemq.command.ActiveMQTextMessage;

public class DefaultTaskPublisher<T> implements TaskPublisher<T>
{
    private final MessageProducer producer;
    private final Session session;

    /**
     * The producer is created in the constructor, so a session that cannot create one makes
     * construction fail.
     */
    public DefaultTaskPublisher(Session session, Destination destination)
    {
        this.session = session;
        this.producer = createProducer(destination);
    }

    @Override
    public void publish(Task.Context<T> taskContext)
    {
        try
        {
            producer.send(getAsMessage(taskContext));
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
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

    private MessageProducer createProducer(Destination destination)
    {
        try
        {
            return session.createProducer(destination);
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Message getAsMessage(Task.Context<T> taskContext)
    {
        try
        {
            // DefaultTaskQueue parses this JSON text back into a Task.Context on the consuming
            // side.
            ActiveMQTextMessage message = new ActiveMQTextMessage();
            message.setText(JsonUtils.toJsonString(taskContext));
            return message;
        }
        catch (JMSException e)
        {
            throw new RuntimeException(e);
        }
    }
}
