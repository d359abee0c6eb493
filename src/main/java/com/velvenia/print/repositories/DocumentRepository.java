/*
 * Caches documents by id for three days after each write and loads a missing one asynchronously
 * through DocumentService. Callers get a future, and can also seed the cache with a document they
 * already hold.
 */
package com.velvenia.print.repositories;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.service.DocumentService;
import com.velvenia.print.Document;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public class DocumentRepository {
  private final DocumentService documentSource;

  private final AsyncLoadingCache<UUID, Document> documentCache = Caffeine.newBuilder()
      .expireAfterWrite(3, TimeUnit.DAYS)
      .buildAsync(this::fetchDocument);

  @Inject
  DocumentRepository(DocumentService documentSource) {
    this.documentSource = documentSource;
  }

  /**
   * Concurrent calls for the same missing id share one pending load. If the load throws, the
   * future completes exceptionally and Caffeine drops the entry, so a later call tries again.
   */
  public CompletableFuture<Document> get(UUID documentId) {
    return documentCache.get(documentId);
  }

  /**
   * Replaces any cached or pending entry for that id and restarts its three-day expiry.
   */
  public void cache(Document document) {
    documentCache.put(document.documentId(), CompletableFuture.completedFuture(document));
  }

  private Document fetchDocument(UUID documentId) {
    return documentSource.fetchDocument(documentId);
  }
}
