/*
 * Lets a handler declare one consumed event name; canHandle compares it with the event's name,
 * ignoring case.
 */
package com.velvenia.aspects;

import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;

public interface SingleEventHandler extends EventHandler {
  ConsumedEventName getSupportedEvent();

  @Override
  void handle(Event event);

  @Override
  default boolean canHandle(Event event) {
    return getSupportedEvent().eventName().equalsIgnoreCase(event.getName());
  }
}
