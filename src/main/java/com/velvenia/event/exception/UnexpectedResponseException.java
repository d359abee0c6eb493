/*
 * EventException that holds the event received in place of the expected one, using that event's
 * text as its message.
 */
package com.velvenia.event.exception;

import com.velvenia.event.Event;

public class UnexpectedResponseException extends EventException {

    private final Event responseEvent;

    public UnexpectedResponseException(Event responseEvent) {
        // A null event fails here with a NullPointerException.
        super(responseEvent.toString());
        this.responseEvent = responseEvent;
    }

    public Event getResponseEvent() {
        return responseEvent;
    }
}
