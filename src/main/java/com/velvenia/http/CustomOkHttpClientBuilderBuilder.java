package com.velvenia.http;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Prepares an OkHttpClient.Builder for talking to devices on the local network.
 */
public class CustomOkHttpClientBuilderBuilder {
    /**
     * OkHttp reads a zero duration as no timeout at all.
     */
    public static final Duration NO_TIMEOUT = Duration.ZERO;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    /**
     * Devices present self-signed certificates, so any certificate and host name is accepted.
     */
    public CustomOkHttpClientBuilderBuilder ignoreSslErrors() {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The key managers are null, so no client certificate is presented.
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            // OkHttp takes the trust manager that the factory uses together with the factory
            // itself.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide TLS, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
        // Host name checking is separate from certificate checking, so it is turned off as well.
        builder.hostnameVerifier((hostname, session) -> true);
        return this;
    }

    /**
     * Lifts OkHttp's default limits of 64 requests, 5 of them per host, running at once.
     */
    public CustomOkHttpClientBuilderBuilder unlimitedConcurrentRequests() {
        // A new dispatcher, so these limits do not touch clients built elsewhere.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(Integer.MAX_VALUE);
        dispatcher.setMaxRequestsPerHost(Integer.MAX_VALUE);
        builder.dispatcher(dispatcher);
        return this;
    }

    /**
     * Returns the live builder rather than a copy, so later calls on this object still change it.
     */
    public OkHttpClient.Builder build() {
        return builder;
    }
}
