/*
 * A token-request grant: its type plus the fields merged after grant_type into the request body.
 */
package com.velvenia.authentication;

import com.google.gson.JsonObject;

public interface TokenClaim {
  String getGrantType();

  JsonObject toJson();
}
