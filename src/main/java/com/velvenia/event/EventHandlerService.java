/*
 * A Guava idle service that feeds every event from EventService's stream to EventHandler.handle
 * while the service runs. The subscription is made on start and disposed on stop.
 */
package com.velvenia.event;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.velvenia.aspects.EventHandler;
import com.velvenia.event.service.EventService;

import io.reactivex.rxjava3.disposables.Disposable;

public final class EventHandlerService extends AbstractIdleService {
    private final EventService eventService;
    private final EventHandler eventHandler;
    private Disposable eventHandlerDisposable;

    @Inject
    public EventHandlerService(EventService eventService, EventHandler eventHandler) {
        this.eventService = eventService;
        this.eventHandler = eventHandler;
    }

    @Override
    protected void startUp() throws Exception {
        // Each call to getEventStream registers a fresh socket listener, and disposing the
        // subscription later removes it.
        eventHandlerDisposable = eventService.getEventStream().subscribe(eventHandler::handle);
    }

    @Override
    protected void shutDown() throws Exception {
        // Guava calls shutDown only after startUp has succeeded, so the disposable is set by this
        // point.
        eventHandlerDisposable.dispose();
    }
}
