/*
 * Caches one Authorization header value per host and port, and retries a request once when it
 * comes back as HTTP 401. intercept adds the cached value if there is one and proceeds. On a 401
 * it asks the Authenticator for a header built from that response. If that value differs from the
 * cached one, the first response is closed and the request is re-sent with the new value, which is
 * cached only when the retry is not 401. The cache map is shared by every call through this
 * interceptor instance.
 */
package com.velvenia.http;

import com.velvenia.http.util.OptionalUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class CachingAuthenticatorInterceptor implements Interceptor {
    /**
     * Keys look like "example.org:443" and values are header strings; an entry is removed before a
     * retry and put back only when the retry succeeds.
     */
    private final Map<String, String> cachedAuthorizationHeaders = new HashMap<>();
    private final Authenticator authenticator;

    public CachingAuthenticatorInterceptor(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        final HttpUrl url = originalRequest.url();

        // Generate cache-key from hostname and port
        final String cacheKey = String.format("%s:%s", url.host(), url.port());

        // Get cached Authorization header value, if any
        final Optional<String> cachedHeaderValue = Optional.ofNullable(cachedAuthorizationHeaders.get(cacheKey));

        final Request initialRequest = getInitialRequest(originalRequest, cachedHeaderValue);

        // Make initial request
        final Response initialResponse = chain.proceed(initialRequest);

        // Every status other than 401 is returned unchanged and leaves the cache as it was.
        if (!isHttpUnauthorized(initialResponse)) return initialResponse;

        // Empty either when the authenticator builds no header or when it builds the same value
        // that was just rejected; in both cases there is no retry.
        final Optional<String> newHeaderValue = getNewHeaderValue(initialResponse, cachedHeaderValue);

        // mapThrowing lets the lambda throw chain.proceed's IOException; on empty, orElse hands
        // back the still-open 401 response.
        return OptionalUtils.mapThrowing(
                newHeaderValue,
                (headerValue) -> {

                    // Remove current cached value
                    cachedAuthorizationHeaders.remove(cacheKey);

                    // Close initial response - we're not going to use it
                    initialResponse.close();

                    // Try to re-authenticate
                    final Response newResponse = tryToAuthenticate(chain, originalRequest, headerValue);

                    // Update cache, if authentication was successful
                    if (!isHttpUnauthorized(newResponse)) {
                        // After a failed retry the entry stays removed, so the next request to
                        // this host goes out without a header.
                        cachedAuthorizationHeaders.put(cacheKey, headerValue);
                    }

                    return newResponse;
                }
        ).orElse(initialResponse);
    }

    private boolean isHttpUnauthorized(Response response) {
        return response.code() == 401;
    }

    private Request getInitialRequest(Request originalRequest, Optional<String> cachedHeaderValue) {
        // Set previously cached Authorization header
        return cachedHeaderValue
                .map(headerValue -> addAuthHeader(originalRequest, headerValue))
                .orElse(originalRequest);
    }

    private Optional<String> getNewHeaderValue(
            Response response,
            Optional<String> cachedHeaderValue
    ) {
        final Optional<String> optionalHeaderValue = authenticator.getAuthorizationHeader(response);

        // Optional.equals compares contents, and two empty Optionals are also equal.
        if (optionalHeaderValue.equals(cachedHeaderValue)) {
            return Optional.empty();
        }

        return optionalHeaderValue;
    }

    private Response tryToAuthenticate(
            Chain chain,
            Request originalRequest,
            String headerValue
    ) throws IOException {
        // Builds from originalRequest rather than initialRequest, so the rejected cached header is
        // not sent next to the new one.
        return chain.proceed(addAuthHeader(originalRequest, headerValue));
    }

    private Request addAuthHeader(Request request, String headerValue) {
        // addHeader appends rather than replaces, so any Authorization header already on the
        // request stays.
        return request.newBuilder().addHeader("Authorization",  headerValue).build();
    }
}
