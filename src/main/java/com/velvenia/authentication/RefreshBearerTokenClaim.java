/*
 * Claim for the refresh_token grant, carrying the stored refresh token as its one field; the token
 * string is only rebuilt when toJson is called.
 */
package com.velvenia.authentication;

import com.google.gson.JsonObject;
import com.velvenia.json.Json;

class RefreshBearerTokenClaim implements TokenClaim {
  private final RefreshToken refreshToken;

  public RefreshBearerTokenClaim(RefreshToken refreshToken) {
    this.refreshToken = refreshToken;
  }

  @Override
  public String getGrantType() {
    return "refresh_token";
  }

  @Override
  public JsonObject toJson() {
    return Json.builder()
        .append("refresh_token", refreshToken.getToken())
        .build();
  }
}
