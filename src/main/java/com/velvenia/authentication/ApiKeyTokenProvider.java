/*
 * Reads the API key once at construction, then sends a new api_key grant request on every
 * getBearerToken call; nothing is cached here, so each call is a network round trip.
 */
package com.velvenia.authentication;

import static com.velvenia.authentication.AuthenticationUtils.requestBearerToken;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.migration.ApiKey;

@Singleton
class ApiKeyTokenProvider {
  private String apiKey;

  @Inject
  public ApiKeyTokenProvider(ApiKey apiKey) {
    this.apiKey = apiKey.getApiKey();
  }

  public BearerToken getBearerToken() {
    return requestBearerToken(buildTokenClaim(apiKey));
  }

  private TokenClaim buildTokenClaim(String apiKey) {
    return new ApiKeyBearerTokenClaim(apiKey);
  }
}
