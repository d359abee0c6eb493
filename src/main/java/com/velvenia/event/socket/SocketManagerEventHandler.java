package com.velvenia.event.socket;

/**
 * Network event handler for io.socket (socket.io-client-java). I.e. socket handshake and lifecycle
 * management. Use SocketManagerEventAdapter.addListener(manager, MySocketEventHandler) to listen to
 * events originating from the Socket.IO Manager
 */
public interface SocketManagerEventHandler {
  /**
   * Called when the connection is established. Streams now flowing.
   */
  void onConnect();
  /**
   * Called when connection lost, handshake error, or explicit request
   * @param reason : “io server disconnect” - the server has forcefully disconnected the socket with
   *     socket.disconnect() “io client disconnect” - the socket was manually disconnected using
   *     socket.disconnect() “ping timeout” - the server did not send a PING within the pingInterval
   *     + pingTimeout range “transport close” - the connection was closed (example: the user has lost
   *     connection, or the network was changed from WiFi to 4G) “transport error” - the connection
   *     has encountered an error
   */
  void onClose(String reason);

  /**
   * Incoming socket.io packet
   * @param packetData raw, unparsed incomming packet data
   */
  void onPacket(Object packetData);

  /**
   * socket error, w/ data param describing further
   * @param error the error data
   */
  void onError(Object error);

  /**
   * Called when the socket is successfully reconnected
   * @param attempts Number of attempts needed to reconnect
   */
  void onReconnect(int attempts);
  /**
   * Invoked with the first event argument, which must be an Exception or the event is logged and
   * skipped.
   */
  void onReconnectError(Exception e);
  void onReconnectFailed();
  /**
   * Attempt number of the reconnect currently being tried.
   */
  void onReconnectAttempt(int attempts);
}
