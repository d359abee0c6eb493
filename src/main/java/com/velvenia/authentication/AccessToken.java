/*
 * Wraps an access token as a char array; getToken rebuilds a String from it, while toString keeps
 * Object's default text without the token.
 */
package com.velvenia.authentication;

public class AccessToken {
  private final char[] token;

  public AccessToken(String token) {
    this.token = token.toCharArray();
  }

  public String getToken() {
    return new String(this.token);
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
