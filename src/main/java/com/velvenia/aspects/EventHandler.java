/*
 * Contract for event consumers: canHandle decides whether handle should receive the event.
 */
package com.velvenia.aspects;

import com.velvenia.event.Event;

public interface EventHandler {

  void handle(Event event);

  boolean canHandle(Event event);
}
