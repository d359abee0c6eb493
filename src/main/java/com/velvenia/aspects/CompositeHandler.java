/*
 * Passes an event to every injected handler whose canHandle accepts it. Each handler runs through
 * ThreadUtils.runAsync, so handlers don't block one another or the caller. An exception in one
 * handler is logged and swallowed for that handler alone.
 */
package com.velvenia.aspects;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.logging.Log;
import com.velvenia.utils.ThreadUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

@Singleton
public final class CompositeHandler implements EventHandler {
  private final Set<EventHandler> handlers;

  @Inject
  public CompositeHandler(Set<EventHandler> handlers) {
    this.handlers = handlers;
  }

  @Override
  public void handle(Event event) {
    handlers.stream()
        .filter(handler -> handler.canHandle(event))
        .collect(Collectors.toSet())
        .forEach(handler -> handleAsync(handler, event));

    // This check runs after dispatch and doesn't prevent it: a name that matches no
    // ConsumedEventName is logged as unknown but still reaches any handler that accepts it.
    if (Arrays.stream(ConsumedEventName.values())
        .filter(e -> e.eventName().equals(event.getName()))
        .findAny()
        .isEmpty()) {
      Log.warn("unknown_event", JsonKeyValuePair.kv("eventName", event.getName()));
    }
  }

  @Override
  public boolean canHandle(Event event) {
    return handlers.stream().anyMatch(handler -> handler.canHandle(event));
  }

  private void handleAsync(EventHandler handler, Event event) {
    ThreadUtils.runAsync(() -> handler.handle(event)).exceptionally(this::handleAsyncExceptions);
  }

  /**
   * Returning null lets exceptionally complete the future normally. The generic T lets the method
   * fit any future's type.
   */
  private <T> T handleAsyncExceptions(Throwable throwable) {
    Log.error(throwable, "exception_in_handler");

    return null;
  }
}
