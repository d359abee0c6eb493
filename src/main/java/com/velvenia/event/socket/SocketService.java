/*
 * Guava service that drives socket authentication from the access-token stream. startUp subscribes
 * to tokens. For each token the socket's connection query is rewritten to carry it, connect() is
 * called, and if the socket then reports connected the token is also sent as an
 * authentication_refresh event. shutDown disposes the subscription before disconnecting the
 * socket.
 */
package com.velvenia.event.socket;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.authentication.AccessToken;
import com.velvenia.authentication.AuthenticationService;
import com.velvenia.environment.Environment;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;

@Singleton
public class SocketService extends AbstractIdleService {
  private final EventSocketImpl socket;
  private final AuthenticationService authService;
  /**
   * Set in startUp and read in shutDown; Guava runs shutDown only after a successful startUp.
   */
  private Disposable subscription;

  @Inject
  public SocketService(EventSocketImpl socket, AuthenticationService authService) {
    this.socket = socket;
    this.authService = authService;
  }

  @Override
  protected void startUp() {
    this.subscription = initializeAuthentication();
  }

  @Override
  protected void shutDown() {
    // Disposed before disconnecting, so no token arriving in between can reconnect the socket.
    subscription.dispose();
    socket.disconnect();
  }

  private Disposable initializeAuthentication() {
    return authService
        .getAccessToken$()
        .subscribe(this::updateSocketAuth, this::handleSocketAuthError);
  }

  private void updateSocketAuth(AccessToken accessToken) {
    String query = buildAuthQuery(accessToken);
    this.socket.updateQuery(query);
    // The query is updated before connect() so the options already hold the current token when
    // connecting.
    this.socket.connect();

    // Only when the socket reports connected is the new token also pushed over the live
    // connection.
    if (socket.connected()) {
      sendAuthRefresh(accessToken);
    }
  }

  private void handleSocketAuthError(Throwable throwable) {
    Log.error(throwable, "socket_authentication_error");
    // Exceptions.propagate throws the throwable as-is when unchecked and wraps it otherwise; the
    // token stream ends after this error.
    Exceptions.propagate(throwable);
  }

  private String buildAuthQuery(AccessToken accessToken) {
    // For token "abc" and profile "dev" this yields "token=abc&profile=dev".
    return "token=" + accessToken.getToken() + "&" + "profile" + "=" + Environment.PROFILE_NAME;
  }

  private void sendAuthRefresh(AccessToken accessToken) {
    String auth = Json.builder().append("accessToken", accessToken.getToken()).build().toString();
    socket.send("authentication_refresh", auth);
  }
}
