package com.velvenia.taskqueue;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.queue.Queue;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class TaskQueueService {
    /**
     * The provider is closed in stop only after every subscribed queue.
     */
    private final TaskQueueProvider queueProvider;
    private final List<Closeable> queues = new ArrayList<>();

    @Inject
    public TaskQueueService(TaskQueueProvider queueProvider) {
        this.queueProvider = queueProvider;
    }

    public <T> void addSubscriber(TaskSubscriber<T> subscriber) {
        // Maintain a list of the queues to make sure all queues are closed at service stop.
        var queue = queueProvider.<T>getTaskQueue(subscriber.getConfig());
        queue.subscribe(subscriber);
        queues.add(queue);
    }

    public <T> void publishTask(Queue<T> queue, Task.Context<T> task) {
        // A new publisher is made per task and closed straight after, also when publish throws.
        var publisher = queueProvider.<T>getTaskPublisher(queue);
        try {
            publisher.publish(task);
        } finally {
            publisher.close();
        }
    }

    public void stop() {
        // Call once; the list is not cleared, so a second stop closes the same queues again.
        queues.forEach(Closeable::close);
        queueProvider.close();
    }
}
