/*
 * Signs in to Microsoft with the OAuth device-code flow and keeps the token both in memory and in
 * a JSON file in the application folder. authenticate aborts any earlier attempt, requests a
 * device code and starts a PendingAuthentication that polls the token endpoint. On success, that
 * attempt stores the token and calls the caller's callback. getAccessToken returns the stored
 * access token, refreshing it first when under a minute remains, and throws
 * NoAuthenticationException if no token exists. clearCredentials drops both copies of the token.
 */
package com.velvenia.microsoft;

import static com.velvenia.utils.json.JsonUtils.fromJson;
import static com.velvenia.utils.json.JsonUtils.persistObject;
import static com.velvenia.utils.json.JsonUtils.readObjectOrDefault;
import static java.time.temporal.ChronoUnit.MINUTES;
import static java.time.temporal.ChronoUnit.SECONDS;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.ServerTime;
import com.velvenia.logging.Log;
import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.NoArgCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class MicrosoftAuthentication {

  static final String CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";
  private static final String TENANT_ID = "organizations";
  /**
   * These scopes are joined with spaces into the scope parameter. offline_access is the OAuth
   * scope that makes the token response include a refresh token, which refreshToken needs.
   */
  private static final String[] SCOPES = new String[]{
      "offline_access",
      "PrinterShare.ReadBasic.All",
      "PrintJob.Create",
      "PrintJob.ReadWriteBasic"
  };
  private static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";
  static final String DEVICE_CODE_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:device_code";
  private static final OkHttpClient CLIENT = new OkHttpClient();
  private static final String TOKEN_FILENAME = "microsoft_universal_print_token.json";

  private final Path tokenPath;
  /**
   * The polling thread writes this through setAuthToken without taking the lock, hence volatile. A
   * null value means not signed in.
   */
  private volatile AuthToken authToken;
  /**
   * Read and replaced only inside synchronized methods, so at most one attempt is tracked at a
   * time.
   */
  private PendingAuthentication pendingAuthentication;

  @Inject
  public MicrosoftAuthentication(ApplicationFolder applicationFolder) {
    this.tokenPath = applicationFolder.resolveAbsolute(Paths.get(TOKEN_FILENAME));
    // When the file yields no token, the default supplier makes this null, so the instance starts
    // signed out.
    this.authToken = readObjectOrDefault(tokenPath, new TypeToken<AuthToken>() {}, () -> null);
  }

  private Optional<AuthToken> getAuthToken() {
    return Optional.ofNullable(authToken).map(token -> {
      // For example, a token that expires 45 seconds from now is under the one-minute margin, so
      // it is refreshed before use. Refresh failures propagate as unchecked exceptions.
      Duration remainingDuration = Duration.between(ServerTime.now(), token.expiresAt);
      if (remainingDuration.compareTo(Duration.of(1, MINUTES)) < 0) {
        token = refreshToken(token);
      }
      return token;
    });
  }

  /**
   * Synchronized so that concurrent callers do not each start a refresh of the same expiring
   * token.
   */
  public synchronized String getAccessToken() {
    AuthToken authToken = getAuthToken().orElseThrow(NoAuthenticationException::new);
    return authToken.accessToken;
  }

  private AuthToken refreshToken(AuthToken currentAuthToken) {
    Log.info("refreshing_microsoft_auth");
    FormBody body =
        new FormBody.Builder()
            .add("client_id", CLIENT_ID)
            .add("grant_type", REFRESH_TOKEN_GRANT_TYPE)
            .add("scope", String.join(" ", SCOPES))
            .add("refresh_token", currentAuthToken.refreshToken)
            .build();
    // Replaces and persists the whole token, including the refresh token from the new response.
    AuthToken authToken = getAuthToken(body);
    setAuthToken(authToken);
    return authToken;
  }

  private void abortPendingAuthentication() throws InterruptedException {
    if (pendingAuthentication != null) {
      pendingAuthentication.abort();
      pendingAuthentication = null;
    }
  }

  public synchronized PendingAuthentication authenticate(NoArgCallback successCallback)
    throws InterruptedException
  {
    // Interrupts an earlier polling thread and waits for it to end before starting a new attempt.
    abortPendingAuthentication();
    DeviceCode deviceCode = getDeviceCode();
    // This callback runs on the polling thread, not on the thread that called authenticate.
    pendingAuthentication = new PendingAuthentication(deviceCode, authToken -> {
      setAuthToken(authToken);
      successCallback.call();
    });
    return pendingAuthentication;
  }

  private void setAuthToken(AuthToken authToken) {
    this.authToken = authToken;
    // Writes the same token to disk so that the constructor can reload it after a restart.
    persistObject(authToken, tokenPath);
  }

  public synchronized void clearCredentials() throws InterruptedException {
    abortPendingAuthentication();
    try {
      // The in-memory token is cleared before the file is deleted, so the next getAccessToken
      // throws NoAuthenticationException even if deletion fails.
      authToken = null;
      Files.deleteIfExists(tokenPath);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Fetches the codes shown to the user. A non-success status throws UnsuccessfulRequestException,
   * and I/O errors become UncheckedIOException.
   */
  private DeviceCode getDeviceCode() {
    FormBody body =
        new FormBody.Builder()
            .add("client_id", CLIENT_ID)
            .add("scope", String.join(" ", SCOPES))
            .build();

    Request request =
        new Request.Builder()
            .url("%s/%s/oauth2/v2.0/devicecode".formatted(Environment.MICROSOFT_LOGIN_URI, TENANT_ID))
            .post(body)
            .build();

    try {
      Response response = CLIENT.newCall(request).execute();
      if (!response.isSuccessful()) {
        throw new UnsuccessfulRequestException(response);
      }

      return fromJson(response.body().string(), DeviceCode.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Raw JSON shape of the token endpoint reply, in which expires_in is given in seconds.
   */
  record AuthTokenResponse(String access_token, String refresh_token, long expires_in) {}

  /**
   * Stored form with an absolute expiry, which stays meaningful after the token is persisted and
   * reloaded.
   */
  record AuthToken(String accessToken, String refreshToken, Instant expiresAt) {}

  /**
   * Keeps the Response so callers such as the polling loop can inspect its status code and body.
   */
  public static class UnsuccessfulRequestException extends RuntimeException {
    private final Response response;

    private UnsuccessfulRequestException(Response response) {
      super("Unexpected HTTP status: %s %s".formatted(response.code(), response.message()));
      this.response = response;
    }

    public Response getResponse() {
      return response;
    }
  }

  /**
   * Shared by refresh and device-code polling. It posts the given form to the token endpoint and
   * turns expires_in into an absolute instant, for example 3600 gives ServerTime.now() plus one
   * hour.
   */
  static AuthToken getAuthToken(FormBody requestBody) {
    Request request =
        new Request.Builder()
            .url("%s/%s/oauth2/v2.0/token".formatted(Environment.MICROSOFT_LOGIN_URI, TENANT_ID))
            .post(requestBody)
            .build();

    try {
      Response response = CLIENT.newCall(request).execute();
      if (!response.isSuccessful()) {
        throw new UnsuccessfulRequestException(response);
      }

      AuthTokenResponse authTokenResponse = fromJson(response.body().string(), AuthTokenResponse.class);
      Instant expiresAt = ServerTime.now().plus(authTokenResponse.expires_in, SECONDS);
      return new AuthToken(
          authTokenResponse.access_token,
          authTokenResponse.refresh_token,
          expiresAt
      );
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
