/*
 * OkHttp interceptor that lets one request override the client's read timeout. The caller sets the
 * custom header to a number of seconds, and the interceptor applies that value to the chain. It
 * then removes the header before proceeding, so the header is never sent.
 */
package com.velvenia.escl.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class CustomReadTimeoutInterceptor implements Interceptor {
    public static final String CUSTOM_READ_TIMEOUT_HEADER = "Velvenia-Custom-Read-Timeout";

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();

        String customReadTimeout = request.header(CUSTOM_READ_TIMEOUT_HEADER);
        if (customReadTimeout != null) {
            // The value is read as whole seconds, so "30" gives a 30-second read timeout; a
            // non-numeric value throws NumberFormatException out of intercept.
            chain = chain.withReadTimeout(Integer.parseInt(customReadTimeout), TimeUnit.SECONDS);
            request = request.newBuilder()
                    .removeHeader(CUSTOM_READ_TIMEOUT_HEADER)
                    .build();
        }

        return chain.proceed(request);
    }
}
