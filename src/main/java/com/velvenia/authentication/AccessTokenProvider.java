/*
 * Caches the access token obtained from the refresh-token provider and asks for a new one only
 * when none is held, or when the cached JWT's exp claim is within 30 seconds of the server clock's
 * now.
 */
package com.velvenia.authentication;

import static com.velvenia.event.ServerTime.now;

import com.auth0.jwt.JWT;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.logging.Log;

import java.time.Duration;
import java.time.Instant;

@Singleton
class AccessTokenProvider implements TokenProvider {
  private final TokenProvider refreshTokenProvider;
  private final JWT jwt;
  private AccessToken accessToken;

  @Inject
  public AccessTokenProvider(RefreshTokenProvider refreshTokenProvider) {
    this.refreshTokenProvider = refreshTokenProvider;
    this.jwt = new JWT();
  }

  @Override
  public AccessToken getAccessToken() {
    if (isExpired()) {
      AccessToken accessToken = refreshTokenProvider.getAccessToken();

      Log.debug(
          "Websocket token expires at %s.",
          jwt.decodeJwt(accessToken.getToken()).getExpiresAt());

      this.accessToken = accessToken;
    }
    // Between refreshes the same instance is returned; AccessToken does not override equals, so
    // the polling stream's distinctUntilChanged drops these repeats.
    return accessToken;
  }

  // Treats the token as expired shortly before its actual expiry
  private boolean isExpired() {
    // Example: exp at 10:00:00 minus 30 s gives 09:59:30, so the first call after that moment
    // fetches a new token.
    Duration expiryWindow = Duration.ofSeconds(30);
    return accessToken == null || getExpiration().minus(expiryWindow).isBefore(now());
  }

  private Instant getExpiration() {
    return jwt.decodeJwt(accessToken.getToken()).getExpiresAt().toInstant();
  }
}
