/*
 * Wraps a Socket.IO client socket for Environment.WEBSOCKET_URI and carries Event traffic over it.
 * One OkHttpClient serves as both the websocket and HTTP call factory. Outgoing Events are encoded
 * to JSON, and incoming messages are decoded and passed to registered consumers through wrapper
 * listeners kept per consumer. The package-private connect, disconnect and updateQuery are the
 * lifecycle hooks, and updateQuery changes the same Options object the socket was built from.
 * Manager lifecycle events are logged from construction on.
 */
package com.velvenia.event.socket;

import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.Event;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

@Singleton
public class EventSocketImpl implements EventSocket {
  /**
   * Socket.send emits under this name too, so send(Event) and on() share one channel.
   */
  private static final String EVENT_MESSAGE = "message";

  private final OkHttpClient client;
  private final Socket socket;
  private final EventParser eventParser = new EventParser();
  private final IO.Options connectionOptions;
  /**
   * Maps each consumer to the exact listener instance bound on the socket, because off() needs
   * that same instance to unbind it.
   */
  private final Map<Consumer<Event>, Emitter.Listener> eventListenerWrappers = new ConcurrentHashMap<>();

  /**
   * Order matters: createConnectionOptions reads the client field, and createSocket reads
   * connectionOptions, so each must already be set.
   */
  public EventSocketImpl() {
    this.client = createClient();
    this.connectionOptions = createConnectionOptions();
    this.socket = createSocket();
    initializeLogging();
  }

  /**
   * cache(null) turns off HTTP response caching for both the websocket and the polling calls.
   */
  private OkHttpClient createClient() {
    return new OkHttpClient.Builder()
        .cache(null)
        .build();
  }

  private Socket createSocket() {
    return IO.socket(Environment.WEBSOCKET_URI, this.connectionOptions);
  }

  void connect() {
    this.socket.connect();
  }

  /**
   * Tears down in layers: it closes the socket, drops every socket listener including those added
   * by on(), stops OkHttp dispatcher threads and closes pooled connections.
   */
  void disconnect() {
    this.socket.disconnect();
    this.socket.off();
    this.client.dispatcher().executorService().shutdownNow();
    this.client.connectionPool().evictAll();
  }

  /**
   * Reconnect delay is set between 1000 ms and 60000 ms, and the connect timeout is 30000 ms.
   */
  private IO.Options createConnectionOptions() {
    IO.Options options = new IO.Options();
    options.reconnection = true;
    options.reconnectionAttempts = 0;
    options.reconnectionDelay = Duration.ofSeconds(1).toMillis();
    options.reconnectionDelayMax = Duration.ofMinutes(1).toMillis();
    options.timeout = Duration.ofSeconds(30).toMillis();
    options.webSocketFactory = client;
    options.callFactory = client;
    return options;
  }

  @Override
  public boolean connected() {
    return socket.connected();
  }

  @Override
  public void send(Event msg) {
    socket.send(eventParser.encode(msg));
  }

  @Override
  public void send(String event, Object msg) {
    // msg goes to the socket as given, with no encoding.
    socket.emit(event, msg);
  }

  @Override
  public void on(Consumer<Event> listener) {
    // Each call makes a new wrapper; registering the same Consumer twice unbinds the earlier
    // wrapper, so the Consumer is bound once and off() removes it.
    Emitter.Listener wrapper = args -> listener.accept(eventParser.decode(args));
    // put returns the wrapper that was bound for this consumer before, if any, so a repeat
    // registration replaces it.
    Emitter.Listener previous = eventListenerWrappers.put(listener, wrapper);
    if (previous != null) {
      socket.off(EVENT_MESSAGE, previous);
    }
    socket.on(EVENT_MESSAGE, wrapper);
  }

  @Override
  public void off(Consumer<Event> listener) {
    // Unbinds by wrapper identity, because the socket never saw the consumer itself.
    Emitter.Listener wrapper = eventListenerWrappers.remove(listener);
    socket.off(EVENT_MESSAGE, wrapper);
  }

  /**
   * Unbinds listeners for event and binds listener given as parameter as once listener to event.
   */
  @Override
  public void exclusiveOnce(String event, Emitter.Listener listener) {
    // Drops every listener for the event, including on() wrappers when the event is "message". The
    // once listener then fires at most one time and removes itself.
    socket.off(event);
    socket.once(event, listener);
  }

  /**
   * Mutates the Options instance that was handed to IO.socket, so the socket and this method share
   * it.
   */
  void updateQuery(String query) {
    this.connectionOptions.query = query;
  }

  private void initializeLogging() {
    // socket.io() gives the Manager, whose open, close, error and reconnect events feed the
    // logger.
    SocketManagerEventAdapter.addListener(socket.io(), new ManagerEventLogger());
  }

  private static class ManagerEventLogger extends DefaultSocketManagerEventHandler {
    @Override
    public void onConnect() {
      Log.info("websocket_connected");
    }

    @Override
    public void onClose(String reason) {
      // Known close reasons map to short codes, and any other reason, such as "transport close",
      // is logged verbatim. Only a client-initiated disconnect, as done by disconnect(), logs at
      // info.
      switch (reason) {
        case "io server disconnect":
          Log.error(
              "websocket_connection_terminated",
              JsonKeyValuePair.kv("reason", "server_disconnect"));
          break;
        case "io client disconnect":
          Log.info(
              "websocket_connection_terminated", JsonKeyValuePair.kv("reason", "client_disconnect"));
          break;
        case "ping timeout":
          Log.error(
              "websocket_connection_terminated", JsonKeyValuePair.kv("reason", "ping_timeout"));
          break;
        default:
          Log.error(
              "websocket_connection_terminated", JsonKeyValuePair.kv("reason", reason));
      }
    }

    @Override
    public void onError(Object error) {
      // Logs both the runtime class and the text, since the error payload's type varies.
      Log.error("websocket_error", JsonKeyValuePair.kv("class", error.getClass().toString()),
          JsonKeyValuePair.kv("error", error.toString()));
    }

    @Override
    public void onReconnect(int attempts) {
      Log.info("websocket_reconnected", JsonKeyValuePair.kv("attempts", attempts));
    }

    @Override
    public void onReconnectAttempt(int attempt) {
      Log.info("websocket_reconnecting", JsonKeyValuePair.kv("attempt", attempt));
    }

    @Override
    public void onReconnectFailed() {
      Log.error("websocket_reconnect_failed");
    }

    @Override
    public void onReconnectError(Exception e) {
      Log.error(e, "websocket_reconnect_error");
    }
  }
}
