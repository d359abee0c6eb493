/*
 * Adapts the shared MicrosoftAuthentication to AccessTokenSupplier through a static reference.
 * initialize must be called once before any getAccessToken call. A second initialize, or a
 * getAccessToken call before initialize, throws IllegalStateException.
 */
package com.velvenia.microsoft;

import com.velvenia.print.microsoftup.AccessTokenSupplier;

import org.jetbrains.annotations.NotNull;

public class MicrosoftAccessTokenSupplier implements AccessTokenSupplier {

  private static MicrosoftAuthentication microsoftAuthentication = null;

  /**
   * Passing null leaves the supplier uninitialized, so a later call can still set it.
   */
  public static void initialize(MicrosoftAuthentication microsoftAuthentication) {
    if (MicrosoftAccessTokenSupplier.microsoftAuthentication != null) {
      throw new IllegalStateException("MicrosoftAccessTokenSupplier already initialized.");
    }
    MicrosoftAccessTokenSupplier.microsoftAuthentication = microsoftAuthentication;
  }

  @Override
  public @NotNull String getAccessToken() {
    if (microsoftAuthentication == null) {
      throw new IllegalStateException("MicrosoftAccessTokenSupplier not initialized.");
    }

    return microsoftAuthentication.getAccessToken();
  }
}
