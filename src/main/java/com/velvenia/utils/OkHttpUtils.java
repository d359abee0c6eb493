/*
 * Optionally adds full request and response body logging, printed to standard error, to OkHttp
 * client builders.
 */
package com.velvenia.utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpUtils {
    /**
     * Read once at class load; only the exact lowercase string "true" enables logging.
     */
    private static final boolean LOG_HTTP_BODY = System.getProperty("com.velvenia.scanner.debug", "").equals("true");

    public static OkHttpClient.Builder addLoggingInterceptor(OkHttpClient.Builder builder) {
        if (LOG_HTTP_BODY) {
            builder.addInterceptor(bodyLoggingInterceptor());
        }
        return builder;
    }

    private static HttpLoggingInterceptor bodyLoggingInterceptor() {
        var interceptor = new HttpLoggingInterceptor(System.err::println);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }
}
