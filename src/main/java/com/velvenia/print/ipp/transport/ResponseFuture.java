/*
 * Adapts an OkHttp asynchronous call to a CompletableFuture. The constructor enqueues the call at
 * once with this object as its callback, and OkHttp's callback then completes the future with the
 * response or with the IOException.
 */
package com.velvenia.print.ipp.transport;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the call asynchronously; a failure of the call surfaces from get() as ExecutionException.
 */
class ResponseFuture extends CompletableFuture<Response> implements Callback {
    private final Call call;

    ResponseFuture(Call call) {
        this.call = call;
        call.enqueue(this);
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        completeExceptionally(e);
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        complete(response);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling the future also cancels the network call, so the request stops instead of
        // running on for a result nobody reads.
        call.cancel();
        return super.cancel(mayInterruptIfRunning);
    }
}
