/*
 * Unchecked error that TaskBroker raises when the embedded broker cannot start.
 */
package com.velvenia.taskqueue;

public class TaskBrokerException extends RuntimeException
{
    public TaskBrokerException(String message)
    {
        super(message);
    }
}
