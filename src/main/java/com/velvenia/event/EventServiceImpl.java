/*
 * Sends and receives events over an EventSocket and exposes the received events as RxJava streams.
 * Each subscription to a stream gets its own EventSupplier, which adds a listener to the socket
 * when subscribed and removes it on dispose. publishForResponse sends the event only after its
 * listener is in place. It then waits up to the event's time to live for an event with the same
 * correlation id and checks that the reply's name is one the request listed.
 */
package com.velvenia.event;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.exception.ResponseTimeoutException;
import com.velvenia.event.exception.UnexpectedResponseException;
import com.velvenia.event.service.EventService;
import com.velvenia.event.socket.EventSocket;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

@Singleton
public class EventServiceImpl implements EventService {
    private final EventSocket socket;

    @Inject
    public EventServiceImpl(EventSocket socket) {
        this.socket = socket;
    }

    /**
     * Example: with the default 30 s ttl, a reply with a matching correlation id inside 30 s and a
     * listed name succeeds. A matching id with another name fails with
     * UnexpectedResponseException, and no match fails with ResponseTimeoutException.
     */
    @Override
    public Single<Event> publishForResponse(Event event) {
        Duration ttl = event.getTimeToLive();
        // Re-subscribing to the returned Single would run onStart again. The flag turns that
        // second send into an IllegalStateException.
        AtomicBoolean eventPublished = new AtomicBoolean();

        // The send runs inside onStart, after socket.on has registered the listener, so a fast
        // reply cannot arrive before anyone is listening.
        return getEventStream(() -> {
            if (eventPublished.compareAndSet(false, true)) {
                publish(event);
            } else {
                IllegalStateException e = new IllegalStateException("Programmer Error: Tried to publish the same event twice.");
                Log.error(e, "programmer_error");
                throw e;
            }
        })
                // Stop waiting for a response once the event's time to live has passed
                .takeUntil(Observable.timer(ttl.toMillis(), TimeUnit.MILLISECONDS).doOnComplete(() ->
                        Log.error(
                                "no_event_response",
                                JsonKeyValuePair.kv("eventName", event.getName()),
                                JsonKeyValuePair.kv("event", event.getBody())
                        )
                ))
                .filter(event::isResponse)
                .take(1)
                .singleOrError()
                .onErrorResumeNext(throwable -> {
                    // When the timer ends the stream with no match, singleOrError signals
                    // NoSuchElementException, which is turned into a timeout here. Other errors
                    // pass through unchanged.
                    if (throwable instanceof NoSuchElementException) {
                        return Single.error(new ResponseTimeoutException(throwable));
                    } else {
                        return Single.error(throwable);
                    }
                })
                .flatMap(response -> {
                    if (event.isExpectedResponse(response)) {
                        return Single.just(response);
                    }
                    return Single.error(new UnexpectedResponseException(response));
                });
    }

    @Override
    public void publish(Event event) {
        socket.send(event);
    }

    @Override
    public Observable<Event> getEventStream() {
        return getEventStream(() -> {});
    }

    @Override
    public boolean isConnected() {
        return socket.connected();
    }

    /**
     * Observable.using calls disposeObservable when the stream terminates or is disposed, which
     * detaches the listener. Subscription happens on the computation scheduler, events are
     * delivered on a new thread, and null events or events with a null body are dropped.
     */
    private Observable<Event> getEventStream(Runnable onStart) {
        return Observable.using(
                        () -> new EventSupplier(socket),
                        resource -> resource.createObservable(onStart),
                        EventSupplier::disposeObservable
                )
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.newThread())
                .filter(e -> e != null && e.getBody() != null);
    }

    /**
     * Holds the single listener of one subscription, so that the same Consumer instance can be
     * passed to socket.off later.
     */
    private static final class EventSupplier {
        private final EventSocket socket;
        private Consumer<Event> onNext;

        private EventSupplier(EventSocket socket) {
            this.socket = socket;
        }

        private Observable<Event> createObservable(Runnable onStart) {
            return Observable.create(subscriber -> {
                synchronized (this) {
                    // Each supplier allows only one subscriber, because a second one would
                    // register a listener that disposeObservable never removes.
                    if (onNext != null) {
                        throw new IllegalStateException("onNext was already set.");
                    }

                    onNext = subscriber::onNext;
                    socket.on(onNext);
                    onStart.run();
                }
            });
        }

        private synchronized void disposeObservable() {
            // If the stream was disposed before subscribe ran, no listener was registered and
            // there is nothing to remove.
            if (onNext == null) {
                return;
            }

            socket.off(onNext);
        }
    }
}
