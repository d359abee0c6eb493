/*
 * Fetches the next scanned document of one eSCL job, retrying for up to ten minutes with a
 * one-second pause before each retry. A 404 means the job has no more documents; other HTTP
 * failures and connection failures are retried; a document whose first byte cannot be read is
 * closed and retried. Before each retry the scanner status must still list the job in an
 * in-progress state, otherwise iteration stops. The caller owns each returned stream, and close
 * releases nothing.
 */
package com.velvenia.escl;

import com.velvenia.escl.exceptions.EsclConnectionFailedException;
import com.velvenia.escl.exceptions.EsclOperationUnsuccessfulException;
import com.velvenia.utils.AutoCloseableIterator;
import com.velvenia.utils.IteratorWithoutPeeking;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.tinylog.Logger;

public class EsclDocumentIterator extends IteratorWithoutPeeking<InputStream> implements AutoCloseableIterator<InputStream> {
  private static final Duration FETCH_DOCUMENT_MAX_RETRY_DURATION = Duration.ofMinutes(10L);
  private static final Duration FETCH_DOCUMENT_RETRY_WAIT = Duration.ofSeconds(1L);
  private final EsclScanner scanner;
  private final String jobUri;

  public EsclDocumentIterator(EsclScanner scanner, String jobUri) {
    this.scanner = scanner;
    this.jobUri = jobUri;
  }

  public void close() {
  }

  public Optional<InputStream> nextIfMore() {
    return this.getNextDocumentForJobUri(this.jobUri);
  }

  private Optional<InputStream> getNextDocumentForJobUri(String jobUri) {
    Instant start = Instant.now();
    boolean firstTry = true;

    // The deadline is checked only here, so an attempt that starts just before ten minutes can
    // finish after it.
    while(Duration.between(start, Instant.now()).compareTo(FETCH_DOCUMENT_MAX_RETRY_DURATION) < 0) {
      if (firstTry) {
        firstTry = false;
      } else {
        try {
          Thread.sleep(FETCH_DOCUMENT_RETRY_WAIT.toMillis());
        } catch (InterruptedException e) {
          Logger.info("Got interrupted while scanning.");
          return Optional.empty();
        }

        // A job missing from the status also ends iteration, because the lookup falls back to
        // false.
        if (!this.shouldRetryJob(jobUri)) {
          return Optional.empty();
        }
      }

      InputStream stream;
      try {
        stream = this.scanner.getNextDocumentForJob(jobUri);
      } catch (EsclOperationUnsuccessfulException e) {
        int code = e.getResponseCode();
        if (code != 404) {
          continue;
        }

        return Optional.empty();
      } catch (EsclConnectionFailedException e) {
        continue;
      }

      BufferedInputStream bufferedStream = new BufferedInputStream(stream);
      if (this.canReadFirstByte(bufferedStream)) {
        return Optional.of(bufferedStream);
      }
      // The rejected stream is closed before the next attempt.
      IOUtils.closeQuietly(bufferedStream);
    }

    Logger.error("Couldn't retrieve scanned document after {}.", FETCH_DOCUMENT_MAX_RETRY_DURATION);
    return Optional.empty();
  }

  private boolean shouldRetryJob(String jobUri) {
    return this.scanner.getStatus().getJob(jobUri).map((info) -> {
      return ScannerImpl.IN_PROGRESS_JOB_STATES.contains(info.JobState);
    }).orElse(false);
  }

  private boolean canReadFirstByte(BufferedInputStream bufferedInputStream) {
    byte[] firstByte;
    // Marking before the read lets reset rewind, so the returned stream still starts at its first
    // byte; reading zero bytes means the stream ended immediately.
    bufferedInputStream.mark(1);

    try {
      firstByte = bufferedInputStream.readNBytes(1);
    } catch (IOException e) {
      Logger.info("Got IOException reading first byte of scanned document, retrying: {}", e);
      return false;
    }

    if (firstByte.length == 0) {
      Logger.info("Got a 0-byte scanned document, retrying.");
      return false;
    } else {
      try {
        bufferedInputStream.reset();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      return true;
    }
  }
}
