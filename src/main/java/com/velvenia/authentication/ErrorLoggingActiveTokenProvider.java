/*
 * Wraps the polling token stream so that recoverable authentication failures are retried every
 * five seconds instead of ending it; any other error still terminates it. A shared
 * consecutive-message counter throttles error logs. On the next token that gets through, it
 * reports how many failures came before and is then reset.
 */
package com.velvenia.authentication;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.authentication.exception.RecoverableAuthenticationException;
import com.velvenia.logging.Log;
import com.velvenia.utils.ConsecutiveObjectCounter;

import io.reactivex.rxjava3.core.Flowable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@Singleton
public class ErrorLoggingActiveTokenProvider implements ActiveTokenProvider {
  private static final Duration ERROR_RETRY_WAIT = Duration.ofSeconds(5);
  private static final long SAME_ERROR_MESSAGE_REPEAT_INTERVAL = 100;

  private final ActiveAccessTokenProvider provider;
  private final ConsecutiveObjectCounter consecutiveErrorMessageCounter;

  @Inject
  public ErrorLoggingActiveTokenProvider(ActiveAccessTokenProvider provider) {
    this.consecutiveErrorMessageCounter = new ConsecutiveObjectCounter();
    this.provider = provider;
  }

  @Override
  public Flowable<AccessToken> getAccessToken$() {
    return provider
        .getAccessToken$()
        .retryWhen(errors -> errors.flatMap(this::handleError))
        .doOnNext(this::handleNext);
  }

  private void handleNext(AccessToken accessToken) {
    // The counter is a field of this singleton, so every stream this method returns shares it.
    if (consecutiveErrorMessageCounter.getCount() > 0) {
      Log.info(
          "connector_authenticated_after_failure",
          kv("retries", consecutiveErrorMessageCounter.getCount()));
    }
    consecutiveErrorMessageCounter.reset();
  }

  // Recoverable errors are retried after a delay, all others end the stream
  private Flowable<Long> handleError(Throwable error) {
    if (error instanceof RecoverableAuthenticationException) {
      handleRecoverableError((RecoverableAuthenticationException) error);
      return Flowable.timer(ERROR_RETRY_WAIT.toSeconds(), TimeUnit.SECONDS);
    }
    return Flowable.error(error);
  }

  // Logs the first occurrence of an error and then only every
  // SAME_ERROR_MESSAGE_REPEAT_INTERVAL-th identical one in a row
  private void handleRecoverableError(RecoverableAuthenticationException error) {
    String errorMessage = error.getMessage();
    consecutiveErrorMessageCounter.add(errorMessage);
    long sameErrorCount = consecutiveErrorMessageCounter.getCount();
    // Example: the 1st identical error has 0 duplicates and is logged, the 2nd to 100th are
    // silent, and the 101st, with 100 duplicates, is logged again.
    long duplicates = sameErrorCount - 1;
    if (duplicates % SAME_ERROR_MESSAGE_REPEAT_INTERVAL == 0) {
      Log.error(
          "connector_authentication_error",
          kv("error", errorMessage),
          kv("retryingInSeconds", ERROR_RETRY_WAIT.toSeconds()),
          kv("suppressingNextIdenticalErrors", SAME_ERROR_MESSAGE_REPEAT_INTERVAL - 1),
          kv("duplicates", duplicates));
    }
  }
}
