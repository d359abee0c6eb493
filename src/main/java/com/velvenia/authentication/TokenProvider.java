/*
 * Returns one access token per call; AccessTokenProvider caches it, while RefreshTokenProvider
 * fetches a new one each time.
 */
package com.velvenia.authentication;

public interface TokenProvider {
  AccessToken getAccessToken();
}
