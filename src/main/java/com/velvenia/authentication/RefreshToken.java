package com.velvenia.authentication;

public class RefreshToken {
  private final char[] token;

  public RefreshToken(String token) {
    this.token = token.toCharArray();
  }

  public String getToken() {
    return new String(this.token);
  }

  @Override
  public String toString() {
    // Uses the default Object text so that the refresh token never appears in logs.
    return super.toString();
  }
}
