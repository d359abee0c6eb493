/*
 * Downloads a URL using a request built by HttpAuthorization and returns the whole body in memory,
 * logging its size, elapsed time and throughput. A non-success status and an I/O failure both
 * surface as FileDownloaderException.
 */
package com.velvenia.print.repositories;

import static com.velvenia.logging.Log.info;
import static com.velvenia.utils.json.JsonKeyValuePair.kv;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.exception.FileDownloaderException;
import com.velvenia.utils.HttpAuthorization;
import com.velvenia.utils.HttpUtils;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.ByteString;

@Singleton
public class FileDownloader {
  /**
   * One client is kept for the singleton's lifetime, so OkHttp's connection pool and threads are
   * reused across downloads.
   */
  private final OkHttpClient client = new OkHttpClient();
  private final HttpAuthorization httpAuthorization;

  @Inject
  public FileDownloader(HttpAuthorization httpAuthorization) {
    this.httpAuthorization = httpAuthorization;
  }

  public ByteString download(URL url) {
    // Timing starts before the request is built, so building the authorized request counts toward
    // the logged duration.
    final var start = Instant.now();
    final Request request = httpAuthorization.buildRequest(url);
    try {

      final var response = client.newCall(request).execute();

      final var body = HttpUtils.getBody(response);

      // The body is read before this check so that an error response's text can go into the
      // exception message.
      if (!response.isSuccessful()) {
        throw new FileDownloaderException("Got error downloading file: %s%n%s".formatted(response, body.string()));
      }

      final var bodyByteString = body.byteString();
      final Duration duration = Duration.between(start, Instant.now());
      // Nanoseconds are converted to fractional seconds for the rate, e.g. 2,000,000 bytes in 0.5
      // s logs 8 × 2,000,000 / 0.5 = 32,000,000 bits per second.
      final double seconds = duration.toNanos() / 1_000_000_000d;

      info("file_downloaded",
          kv("sizeBytes", bodyByteString.size()),
          kv("timeSeconds", seconds),
          kv("bitsPerSecond", 8 * bodyByteString.size() / seconds));

      return bodyByteString;
    } catch (IOException e) {
      throw new FileDownloaderException(e);
    }
  }
}
