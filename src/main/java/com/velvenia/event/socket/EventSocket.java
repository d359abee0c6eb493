/*
 * Contract for an event channel: connection state, sending Events or named payloads, and adding or
 * removing Event listeners.
 */
package com.velvenia.event.socket;

import com.velvenia.event.Event;

import io.socket.emitter.Emitter;

import java.util.function.Consumer;

public interface EventSocket {
  boolean connected();

  void send(Event msg);

  void send(String event, Object msg);

  void on(Consumer<Event> listener);

  void off(Consumer<Event> listener);

  void exclusiveOnce(String event, Emitter.Listener listener);
}
