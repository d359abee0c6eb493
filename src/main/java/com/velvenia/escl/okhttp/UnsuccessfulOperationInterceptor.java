package com.velvenia.escl.okhttp;

import com.velvenia.escl.exceptions.EsclOperationUnsuccessfulException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Turns every response outside 2xx into an EsclOperationUnsuccessfulException carrying its code.
 */
public class UnsuccessfulOperationInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        // Every non-2xx code throws, including 3xx codes that reach this point.
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            return response;
        }
        // The body is not read, so the connection is released before throwing.
        response.close();
        // Code and message come from the status line rather than the body, so they can still be
        // read after close.
        throw new EsclOperationUnsuccessfulException(response.code(), response.message());
    }
}
