/*
 * Posts an encoded IPP packet over HTTP with OkHttp and parses the reply body back into an IPP
 * packet. One static client carries the shared settings and an interceptor that supplies CUPS
 * Local authorization. Each send derives a copy with that request's call timeout and waits on the
 * call through ResponseFuture. Failures are mapped to the package's exception types.
 */
package com.velvenia.print.ipp.transport;

import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.trans.IppPacketData;
import com.velvenia.http.CachingAuthenticatorInterceptor;
import com.velvenia.http.CustomOkHttpClientBuilderBuilder;
import com.velvenia.print.ipp.transport.exceptions.IppClientConnectionException;
import com.velvenia.print.ipp.transport.exceptions.IppOperationException;
import com.velvenia.print.ipp.transport.exceptions.IppOperationInterruptedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.http2.ConnectionShutdownException;

import org.tinylog.Logger;

/**
 * HTTP client transport for IPP requests.
 */
class HttpClientTransport {

    /**
     * Static, so every transport instance shares one configured client. Read and write timeouts
     * are disabled, and prepareCall replaces the two-minute call timeout per request.
     */
    public static final OkHttpClient client;
    static {
        client = new CustomOkHttpClientBuilderBuilder()
                .ignoreSslErrors()
                .unlimitedConcurrentRequests()
                .build()
                .readTimeout(CustomOkHttpClientBuilderBuilder.NO_TIMEOUT)
                .writeTimeout(CustomOkHttpClientBuilderBuilder.NO_TIMEOUT)
                .callTimeout(Duration.ofMinutes(2)).
                addInterceptor(new CachingAuthenticatorInterceptor(
                        new CupsLocalAuthenticator()))
                .build();
    }

    public IppPacketData sendData(URI uri, IppBytePacketData request, Duration timeout) {
        try {
            return tryToSendData(uri, request, timeout);
        } catch (IOException e) {
            throw new IppClientConnectionException(e);
        } catch (InterruptedException e) {
            throw new IppOperationInterruptedException(e);
        } catch (ExecutionException e) {
            // The future wraps the real failure. A timeout, unknown host, refused connection or
            // shut-down HTTP/2 connection counts as a connection problem; anything else counts as
            // an operation error.
            Throwable cause = e.getCause();
            throw isConnectionException(cause) ? new IppClientConnectionException(cause) : new IppOperationException(cause);
        }
    }

    private IppPacketData tryToSendData(URI uri, IppBytePacketData ippRequest, Duration timeout)
            throws IOException, ExecutionException, InterruptedException {
        var call = prepareCall(uri, ippRequest, timeout);
        var response = new ResponseFuture(call).get();
        // A non-2xx HTTP status is only logged, together with the Content-Type. The body is still
        // handed to buildIppResponse and parsed as IPP.
        if (!response.isSuccessful()) {
            var contentType = response.header("Content-Type", "");
            Logger.error("Got '{} {}' HTTP status from IPP request with Content-Type '{}'",
                    response.code(), response.message(), contentType);
        }
        return buildIppResponse(response);
    }

    private Request buildRequest(URI uri, IppBytePacketData ippRequest) throws IOException {
        return new Request.Builder()
                .url(uri.toURL())
                .post(new IppRequestBody(ippRequest))
                .addHeader("Accept-Encoding", "gzip, identity")
                .build();
    }

    private Call prepareCall(URI uri, IppBytePacketData ippRequest, Duration timeout) throws IOException {
        Request request = buildRequest(uri, ippRequest);
        // newBuilder shares the static client's connection pool and interceptors, so only the call
        // timeout differs between requests.
        var call = client.newBuilder()
                .callTimeout(timeout)
                .build()
                .newCall(request);
        return call;
    }

    private IppPacketData buildIppResponse(okhttp3.Response response) throws IOException {
        // The entire body is buffered before parsing. Try-with-resources closes the stream even if
        // parsing throws.
        try (var contentStream = response.body().byteStream()) {
            byte[] content = contentStream.readAllBytes();
            var in = new IppInputStream(new ByteArrayInputStream(content));
            IppPacket ippPacket = in.readPacket();
            return new IppPacketData(ippPacket);
        }
    }

    private boolean isConnectionException(Throwable e) {
        return e instanceof SocketTimeoutException || e instanceof UnknownHostException ||
                e instanceof ConnectionShutdownException || e instanceof ConnectException;
    }

}
