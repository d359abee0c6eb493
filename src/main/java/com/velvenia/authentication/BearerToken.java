/*
 * Parsed reply of the token endpoint: the access token, the refresh token and an absolute expiry
 * computed when the reply is read.
 */
package com.velvenia.authentication;

import static com.velvenia.event.ServerTime.now;
import static com.velvenia.json.Json.get;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;

class BearerToken {
  public final AccessToken accessToken;
  public final RefreshToken refreshToken;
  public final Instant expiration;

  private BearerToken(String accessToken, String refreshToken, Duration ttl) {
    this.accessToken = new AccessToken(accessToken);
    this.refreshToken = new RefreshToken(refreshToken);
    // The expiry is local: server clock now plus expires_in. For example, 3600 read at 09:00:00
    // gives 10:00:00, and time spent in transit is not subtracted.
    this.expiration = now().plus(ttl);
  }

  public static BearerToken fromJson(JsonObject bearerToken) {
    String accessToken = get(bearerToken, "access_token", String.class);
    String refreshToken = get(bearerToken, "refresh_token", String.class);
    Duration ttl = Duration.ofSeconds(get(bearerToken, "expires_in", Long.class));
    return new BearerToken(accessToken, refreshToken, ttl);
  }
}
