/*
 * Obtains a new access token on every call, preferring the refresh-token grant and falling back to
 * the API-key grant. The last bearer token is kept, and its refresh token and expiry decide the
 * next choice.
 */
package com.velvenia.authentication;

import static com.velvenia.authentication.AuthenticationUtils.requestBearerToken;
import static com.velvenia.event.ServerTime.now;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.logging.Log;

@Singleton
class RefreshTokenProvider implements TokenProvider {
  private final ApiKeyTokenProvider apiKeyTokenProvider;
  private BearerToken bearerToken;

  @Inject
  public RefreshTokenProvider(ApiKeyTokenProvider tokenProvider) {
    this.apiKeyTokenProvider = tokenProvider;
  }

  @Override
  public AccessToken getAccessToken() {
    BearerToken bearerToken = getBearerToken();
    // The token is stored only after a successful request, so a failed call keeps the previous
    // token for the next attempt.
    this.bearerToken = bearerToken;
    return bearerToken.accessToken;
  }

  // Uses the refresh token while the current bearer token is valid,
  // otherwise or on failure falls back to the API key
  private BearerToken getBearerToken() {
    if (!isExpired()) {
      try {
        return refreshBearerToken();
      } catch (Exception e) {
        Log.error(e, "error_refreshing_token");
      }
    }
    // A failure here is not caught and propagates to the caller, unlike the refresh attempt above.
    return apiKeyTokenProvider.getBearerToken();
  }

  private BearerToken refreshBearerToken() {
    TokenClaim claim = buildRefreshTokenClaim();
    return requestBearerToken(claim);
  }

  private boolean isExpired() {
    return bearerToken == null || bearerToken.expiration.isBefore(now());
  }

  private TokenClaim buildRefreshTokenClaim() {
    return new RefreshBearerTokenClaim(bearerToken.refreshToken);
  }
}
