/*
 * Turns IOExceptions from the token endpoint into RuntimeExceptions classed as recoverable or
 * unrecoverable. ErrorLoggingActiveTokenProvider uses that class to choose between retrying and
 * ending the token stream. HTTP status errors are classed by code. Socket, DNS and connect-timeout
 * failures, and any other IOException, are all recoverable with a descriptive message.
 */
package com.velvenia.authentication;

import static java.net.HttpURLConnection.HTTP_NOT_FOUND;

import com.velvenia.authentication.exception.RecoverableAuthenticationException;
import com.velvenia.authentication.exception.UnrecoverableAuthenticationException;
import com.velvenia.utils.HttpUtils.StatusCodeClass;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class AuthenticationExceptionWrapper {

  public static RuntimeException getWrappedException(IOException e, String grantType) {
    if (e instanceof HttpResponseException) {
      return getWrappedHttpResponseException((HttpResponseException) e, grantType);
    }
    if (e instanceof SocketException) {
      return getWrappedSocketException((SocketException) e);
    }
    if (e instanceof UnknownHostException) {
      return getWrappedUnknownHostException((UnknownHostException) e);
    }
    if (e instanceof ConnectTimeoutException) {
      return getWrappedConnectTimeoutException((ConnectTimeoutException) e);
    }
    return getWrappedUnknownException(e);
  }

  private static RuntimeException getWrappedHttpResponseException(
      HttpResponseException e, String grantType) {

    int statusCode = e.getStatusCode();
    // 404 is tested before the client-error class, so it stays recoverable even if CLIENT_ERROR
    // contains it.
    if (statusCode == HTTP_NOT_FOUND) {
      return new RecoverableAuthenticationException("404 error", e);
    }
    if (StatusCodeClass.CLIENT_ERROR.containsStatusCode(statusCode)) {
      // Example: a 401 on the refresh_token grant gives "Unauthorized refresh_token request", and
      // the stream stops instead of retrying.
      return new UnrecoverableAuthenticationException(
          "Unauthorized %s request".formatted(grantType), e);
    }
    if (StatusCodeClass.SERVER_ERROR.containsStatusCode(statusCode)) {
      return new RecoverableAuthenticationException("Unexpected server error", e);
    }
    // A status that is not 404 and falls in neither class is still retried.
    return new RecoverableAuthenticationException("Unexpected status", e);
  }

  private static RuntimeException getWrappedSocketException(SocketException e) {
    return new RecoverableAuthenticationException("API server could not be reached", e);
  }

  private static RuntimeException getWrappedUnknownHostException(UnknownHostException e) {
    return new RecoverableAuthenticationException("DNS server could not be reached", e);
  }

  private static RecoverableAuthenticationException getWrappedConnectTimeoutException(
      ConnectTimeoutException e) {

    return new RecoverableAuthenticationException("Connection to API server timed out", e);
  }

  private static RuntimeException getWrappedUnknownException(IOException e) {
    // Anything unrecognised is treated as transient and retried.
    return new RecoverableAuthenticationException("Unknown exception", e);
  }
}
