/*
 * Performs the token request. A claim becomes a JSON body holding grant_type plus the claim's own
 * fields, which is POSTed to AUTH_URI, and the JSON reply is parsed into a BearerToken. IO
 * failures are logged with the grant type only and rethrown as classified runtime exceptions.
 */
package com.velvenia.authentication;

import static com.velvenia.authentication.AuthenticationExceptionWrapper.getWrappedException;
import static com.velvenia.environment.Environment.AUTH_URI;

import com.google.gson.JsonObject;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.fluent.Content;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;

public class AuthenticationUtils {
  private static final URI AUTH_ENDPOINT = AUTH_URI;
  /**
   * One client is shared by all requests; DefaultHttpRequestRetryHandler(3, true) retries an IO
   * failure up to three times, including requests that were already sent.
   */
  private static final Executor HTTP_EXECUTOR =
      Executor.newInstance(
          HttpClients.custom()
              .setRetryHandler(new DefaultHttpRequestRetryHandler(3, true))
              .build());

  public static BearerToken requestBearerToken(TokenClaim claim) {
    JsonObject requestBody = buildRequestBody(claim);
    try {
      JsonObject responseBody = sendRequest(requestBody);
      return BearerToken.fromJson(responseBody);
    } catch (IOException e) {
      Log.debug("Token claim for failed authentication: %s", claim.getGrantType());
      // Only IOException is wrapped; an exception thrown while building the BearerToken from the
      // reply leaves unwrapped.
      throw getWrappedException(e, claim.getGrantType());
    }
  }

  private static JsonObject buildRequestBody(TokenClaim claim) {
    return Json.builder()
        .append("grant_type", claim.getGrantType())
        .addAll(claim.toJson())
        .build();
  }

  private static JsonObject sendRequest(JsonObject body) throws IOException {
    Request request =
        Request.Post(AUTH_ENDPOINT).bodyString(body.toString(), ContentType.APPLICATION_JSON);
    // returnContent throws HttpResponseException for an error status, which the wrapper then
    // classifies by code.
    Content content = HTTP_EXECUTOR.execute(request).returnContent();
    return JsonUtils.toGson(content.asString());
  }
}
