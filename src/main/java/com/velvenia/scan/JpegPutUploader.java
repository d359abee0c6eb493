/*
 * Sends one scanned page as a JPEG body in an HTTP PUT to a given URL, starting from the
 * authorized request that HttpAuthorization builds for that URL. A response outside the 2xx range,
 * or an I/O failure, is reported as an UploadException; for a bad response the exception carries
 * the status code, message and response body.
 */
package com.velvenia.scan;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.scan.exceptions.UploadException;
import com.velvenia.utils.HttpAuthorization;
import com.velvenia.utils.HttpUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

@Singleton
public class JpegPutUploader {
    /**
     * One client is shared by all instances, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient().newBuilder().build();

    private final HttpAuthorization httpAuthorization;

    @Inject
    JpegPutUploader(HttpAuthorization httpAuthorization) {
        this.httpAuthorization = httpAuthorization;
    }

    public void upload(URL url, ByteString scannedPage) {
        final Request request = new Request.Builder(httpAuthorization.buildRequest(url))
                .put(RequestBody.create(scannedPage, MediaType.parse("image/jpeg")))
                .build();

        try (final Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new UploadException(response.code(), response.message(), HttpUtils.getBody(response).string());
            }
        } catch (IOException e) {
            throw new UploadException(e);
        }
    }
}
