/*
 * Builds OkHttp requests and adds a bearer authorization header only for hosts in two fixed
 * domains. The token comes from the authentication service's stream, subscribed in the
 * constructor. Each emission replaces the volatile field that request threads read.
 */
package com.velvenia.utils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.authentication.AccessToken;
import com.velvenia.authentication.AuthenticationService;

import java.net.URL;

import okhttp3.Request;

@Singleton
public final class HttpAuthorization {

    private volatile AccessToken accessToken;

    @Inject
    HttpAuthorization(AuthenticationService authenticationService) {
        authenticationService.getAccessToken$().subscribe(accessToken -> this.accessToken = accessToken);
    }

    private String getAuthorizationHeader() {
        // Blocks the calling thread, polling once a second, until the first token has arrived.
        while (accessToken == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        return String.format("Bearer %s", this.accessToken.getToken());
    }

    public Request buildRequest(URL url) {
        var requestBuilder = new Request.Builder()
                .url(url);

        if (shouldIncludeAuthorizationHeader(url)) {
            requestBuilder.header("authorization", this.getAuthorizationHeader());
        }

        return requestBuilder
                .build();
    }

    private static boolean shouldIncludeAuthorizationHeader(URL url) {
        return isSubdomainOf(url, "corvex.example")
                || isSubdomainOf(url, "localhost");
    }

    private static boolean isSubdomainOf(URL url, String domain) {
        var host = url.getHost();
        // The leading dot keeps lookalike hosts out: "a.localhost" matches "localhost", but
        // "mylocalhost" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
