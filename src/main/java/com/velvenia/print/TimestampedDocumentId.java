/*
 * Pairs a document UUID with an instant, either supplied by the caller or read from ServerTime
 * when the object is made; the private constructor leaves the two static factories as the only way
 * to build one.
 */
package com.velvenia.print;

import com.velvenia.event.ServerTime;

import java.time.Instant;
import java.util.UUID;
import java.util.function.Supplier;

public final class TimestampedDocumentId {
  private final Instant timestamp;
  private final UUID documentId;

  /**
   * Clock used only by the one-argument factory.
   */
  private static final Supplier<Instant> TIMESTAMPER = ServerTime::now;

  public static TimestampedDocumentId of(UUID documentId) {
    return new TimestampedDocumentId(documentId, TIMESTAMPER.get());
  }

  public static TimestampedDocumentId of(UUID documentId, Instant timestamp) {
    return new TimestampedDocumentId(documentId, timestamp);
  }

  /**
   * Takes the id before the timestamp.
   */
  private TimestampedDocumentId(UUID documentId, Instant timestamp) {
    this.timestamp = timestamp;
    this.documentId = documentId;
  }

  public UUID documentId() {
    return this.documentId;
  }

  public Instant timestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return "TimestampedDocumentId{" + "timestamp=" + this.timestamp + ", documentId='" + this.documentId + '\'' + '}';
  }
}
