/*
 * Claim for the api_key grant; AuthenticationUtils merges its single api_key field after
 * grant_type, giving a body with grant_type and api_key.
 */
package com.velvenia.authentication;

import com.google.gson.JsonObject;
import com.velvenia.json.Json;

class ApiKeyBearerTokenClaim implements TokenClaim {
  private final String apiKey;

  public ApiKeyBearerTokenClaim(String apiKey) {
    this.apiKey = apiKey;
  }

  @Override
  public String getGrantType() {
    return "api_key";
  }

  @Override
  public JsonObject toJson() {
    return Json.builder()
        .append("api_key", apiKey)
        .build();
  }
}
