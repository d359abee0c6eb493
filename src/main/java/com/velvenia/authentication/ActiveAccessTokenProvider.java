package com.velvenia.authentication;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.reactivex.rxjava3.core.Flowable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Turns the pull-based token provider into a stream that emits whenever a different token instance
 * appears.
 */
@Singleton
class ActiveAccessTokenProvider implements ActiveTokenProvider {
  private static final Duration GET_ACCESS_TOKEN_INTERVAL = Duration.ofSeconds(1);

  private final TokenProvider accessTokenProvider;
  private final Flowable<AccessToken> accessTokenStream;

  @Inject
  public ActiveAccessTokenProvider(AccessTokenProvider accessTokenProvider) {
    this.accessTokenStream = buildAccessTokenStream();
    this.accessTokenProvider = accessTokenProvider;
  }

  @Override
  public Flowable<AccessToken> getAccessToken$() {
    return accessTokenStream;
  }

  // Polls the provider and emits only tokens that differ from the last one
  private Flowable<AccessToken> buildAccessTokenStream() {
    // Polls immediately and then every second. Equality here is identity, so unchanged cached
    // tokens are filtered out per subscriber, and any error from the provider ends the stream.
    return Flowable.interval(0, GET_ACCESS_TOKEN_INTERVAL.toSeconds(), TimeUnit.SECONDS)
        .map(tick -> accessTokenProvider.getAccessToken())
        .distinctUntilChanged();
  }
}
