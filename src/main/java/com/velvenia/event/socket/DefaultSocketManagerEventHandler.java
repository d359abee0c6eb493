package com.velvenia.event.socket;

/**
 * Adapter with no-op bodies for every callback, so a subclass overrides only the manager events it
 * cares about and still satisfies SocketManagerEventHandler.
 */
public abstract class DefaultSocketManagerEventHandler implements SocketManagerEventHandler {
  @Override
  public void onConnect() {
    // Default implementation does nothing
  }

  @Override
  public void onClose(String reason) {
    // Default implementation does nothing
  }

  @Override
  public void onPacket(Object packet) {
    // Default implementation does nothing
  }

  @Override
  public void onError(Object error) {
    // Default implementation does nothing
  }

  @Override
  public void onReconnect(int attempts) {
    // Default implementation does nothing
  }

  @Override
  public void onReconnectError(Exception e) {
    // Default implementation does nothing
  }

  @Override
  public void onReconnectFailed() {
    // Default implementation does nothing
  }

  @Override
  public void onReconnectAttempt(int attempt) {
    // Default implementation does nothing
  }
}
