/*
 * Runs one device-code sign-in attempt on a thread that the constructor starts. The thread polls
 * the token endpoint until sign-in succeeds, ends with a definite error, or the thread is
 * interrupted. getUserCode and getVerificationUri expose what the user must enter and where while
 * polling runs. abort interrupts and joins the thread, while join only waits for it. On success
 * the token goes to the callback supplied by MicrosoftAuthentication.
 */
package com.velvenia.microsoft;

import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;
import com.velvenia.utils.json.JsonUtils;

import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.util.function.Consumer;

import okhttp3.FormBody;

public class PendingAuthentication {

  private final DeviceCode deviceCode;
  private final Consumer<MicrosoftAuthentication.AuthToken> successCallback;
  private final Thread authThread;

  PendingAuthentication(
      DeviceCode deviceCode,
      Consumer<MicrosoftAuthentication.AuthToken> successCallback)
  {
    this.deviceCode = deviceCode;
    this.successCallback = successCallback;
    authThread = new Thread(this::waitForAuthentication);
    authThread.start();
  }

  public String getUserCode() {
    return deviceCode.user_code();
  }

  public String getVerificationUri() {
    return deviceCode.verification_uri();
  }

  public void abort() throws InterruptedException {
    authThread.interrupt();
    authThread.join();
  }

  public void join() throws InterruptedException {
    authThread.join();
  }

  private void waitForAuthentication() {
    Log.info("microsoft_auth_initiated");
    FormBody body =
        new FormBody.Builder()
            .add("client_id", MicrosoftAuthentication.CLIENT_ID)
            .add("grant_type", MicrosoftAuthentication.DEVICE_CODE_GRANT_TYPE)
            .add("device_code", deviceCode.device_code())
            .build();

    // Thread.interrupted clears the flag as it checks it. Polls are spaced by the device-code
    // interval, for example an interval of 5 sleeps 5000 ms, and an interrupt during the sleep
    // ends the loop.
    while (!Thread.interrupted()) {
      try {
        if (checkAuthentication(body)) {
          return;
        }

        Thread.sleep(deviceCode.interval() * 1000);
      } catch (InterruptedException ignored) {
        return;
      }
    }
  }

  private boolean checkAuthentication(FormBody body)
  {
    try {
      MicrosoftAuthentication.AuthToken authToken = MicrosoftAuthentication.getAuthToken(body);
      Log.info("microsoft_auth_succeeded");
      successCallback.accept(authToken);
      return true;
    } catch (UncheckedIOException e) {
      Log.error(e, "microsoft_auth_failed");
    } catch (MicrosoftAuthentication.UnsuccessfulRequestException e) {
      // A 400 reply with "authorization_pending" means the user has not finished yet, so polling
      // continues. Any other 400 error code ends the attempt with a warning, and an unreadable
      // body is logged before polling continues. Other statuses and I/O failures are logged and
      // polling goes on.
      if (e.getResponse().code() == HttpURLConnection.HTTP_BAD_REQUEST) {
        try {
          AuthTokenErrorResponse response =
              JsonUtils.fromJson(e.getResponse().body().string(), AuthTokenErrorResponse.class);
          if (response.error().equals("authorization_pending")) {
            return false;
          }

          Log.warn(e, "microsoft_auth_failed", JsonKeyValuePair.kv("error", response.error()));
          return true;
        } catch (Exception jsonError) {
          Log.error(jsonError, "microsoft_auth_failed");
        }
        return false;
      }

      Log.error(e, "microsoft_auth_failed");
    }

    return false;
  }
}
