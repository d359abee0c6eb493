/*
 * Exposes one shared token stream: replay(1) gives late subscribers the latest token at once, and
 * refCount stops polling when the last subscriber leaves and starts it again for the next one.
 */
package com.velvenia.authentication;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.reactivex.rxjava3.core.Flowable;

@Singleton
public class AuthenticationService {
  private final Flowable<AccessToken> accessToken$;

  @Inject
  public AuthenticationService(ErrorLoggingActiveTokenProvider tokenProvider) {
    this.accessToken$ = tokenProvider.getAccessToken$().replay(1).refCount();
  }

  public Flowable<AccessToken> getAccessToken$() {
    return accessToken$;
  }
}
