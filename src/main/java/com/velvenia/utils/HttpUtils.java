/*
 * Helpers for OkHttp responses: grouping status codes into their hundred-wide classes, and getting
 * a response body that must be present.
 */
package com.velvenia.utils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public final class HttpUtils {

    // Collection of HTTP response status code classes.
    public enum StatusCodeClass {
        INFORMATIONAL_RESPONSE(100),
        SUCCESS(200),
        REDIRECTION(300),
        CLIENT_ERROR(400),
        SERVER_ERROR(500);

        private final int firstCode;

        StatusCodeClass(int baseCode) {
            this.firstCode = baseCode;
        }

        /**
         * Each class spans firstCode to firstCode + 99, so CLIENT_ERROR matches 404 but not 500.
         */
        public boolean containsStatusCode(int statusCode) {
            var lastCode = this.firstCode + 99;
            return this.firstCode <= statusCode && statusCode <= lastCode;
        }
    }

    @NotNull
    public static ResponseBody getBody(Response response) {
        var body = response.body();
        // Fails fast with IllegalStateException instead of handing null to callers.
        if (body == null) {
            throw new IllegalStateException("ResponseBody is null; Have 'execute()` been called?");
        }
        return body;
    }
}
