/*
 * Defines the event bus contract: publishing with or without waiting for a reply, an event stream
 * and a connection flag. Default methods are built on the two abstract publish calls. They turn
 * key/value pairs into a JSON body and assemble an Event with a name, plus an optional reference
 * or expected reply name. They then hand it to publish or publishForResponse(Event).
 * publishUntilSuccessResponse loops, blocking on each reply and sleeping after each EventException
 * before trying again.
 */
package com.velvenia.event.service;

import com.google.gson.JsonObject;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.exception.EventException;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.time.Duration;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.CheckReturnValue;

public interface EventService {

    /**
     * The reply is seen only if the caller subscribes to or blocks on the returned Single;
     * CheckReturnValue flags results that are thrown away.
     */
    @CheckReturnValue
    Single<Event> publishForResponse(Event event);
    void publish(Event event);
    Observable<Event> getEventStream();
    boolean isConnected();

    /**
     * Builds a new event from the supplier on every attempt, so each retry can differ. retryWait
     * maps the zero-based attempt count to a delay: with a function returning i+1 seconds, the
     * first failure waits 1 s and the second 2 s. Only EventException is retried; other runtime
     * errors leave the loop.
     */
    default Event publishUntilSuccessResponse(
        Supplier<Event> eventSupplier,
        Function<Long, Duration> retryWait
    ) {
        long i = 0;
        while (true) {
            var event = eventSupplier.get();

            try {
                return publishForResponse(event).blockingGet();
            } catch (EventException e) {
                var wait = retryWait.apply(i);
                var waitMillis = wait.toMillis();
                // The wait is logged in seconds, so 2500 ms appears as 2.5.
                Log.error(
                    e,
                    "event_response_exception",
                    JsonKeyValuePair.kv("eventSent", event.getName()),
                    JsonKeyValuePair.kv("retryingInSeconds", waitMillis / 1000.0)
                );

                try {
                    Thread.sleep(waitMillis);
                    // The attempt count advances only after a finished sleep.
                    i++;
                } catch (InterruptedException ex) {
                    // An interrupt during the wait ends the retry loop with an unchecked
                    // exception.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    default void publish(ProducedEventName eventName, JsonKeyValuePair... kv) {
        publishWithReference(eventName, null, kv);
    }

    default void publish(ProducedEventName eventName, JsonObject body) {
        publishWithReference(eventName, null, body);
    }

    default void publishWithReference(
        ProducedEventName eventName,
        Event reference,
        JsonKeyValuePair... kv
    ) {
        publishWithReference(eventName, reference, JsonKeyValuePair.toJsonObject(kv));
    }

    default void publishWithReference(
        ProducedEventName eventName,
        Event reference,
        JsonObject body
    ) {
        var builder = Event.builder();
        builder.setName(eventName);
        // A null reference leaves the builder's reference unset.
        if (reference != null) {
            builder.setReference(reference);
        }
        builder.setBody(body);
        publish(builder.build());
    }

    default Single<Event> publishForResponse(
        ProducedEventName eventName,
        ConsumedEventName expectedResponseEventName,
        JsonKeyValuePair... kv
    ) {
        return publishForResponse(
            eventName,
            expectedResponseEventName,
            JsonKeyValuePair.toJsonObject(kv)
        );
    }

    default Single<Event> publishForResponse(
        ProducedEventName eventName,
        ConsumedEventName expectedResponseEventName,
        JsonObject body
    ) {
        var builder = Event.builder();
        builder.setName(eventName);
        // Names the consumed event that counts as the reply to this one.
        builder.setExpectedResponses(expectedResponseEventName);
        builder.setBody(body);
        return publishForResponse(builder.build());
    }
}
