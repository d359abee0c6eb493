/*
 * Caches whole file contents per FileSource for one hour after loading, up to about 100 MiB in
 * total, and fetches a miss from the source itself. Keys match by the source's equals, so sources
 * that compare equal share one entry.
 */
package com.velvenia.print.repositories;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.inject.Singleton;
import com.velvenia.print.sources.FileSource;
import com.velvenia.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

import okio.ByteString;

@Singleton
public class FileRepository {
  private final LoadingCache<FileSource, ByteString> cache = Caffeine.newBuilder()
      .expireAfterWrite(1, TimeUnit.HOURS)
      .weigher((FileSource key, ByteString data) -> data.size())
      .maximumWeight(100 * 1024 * 1024) // 100 MiB
      .build(this::load);

  /**
   * Starts the load through ThreadUtils.run and discards the bytes, so a later get for an equal
   * source may find them already cached.
   */
  public void prefetch(FileSource source) {
    ThreadUtils.run(() -> cache.get(source));
  }

  public ByteString get(FileSource source) {
    return cache.get(source);
  }

  private ByteString load(FileSource source) {
    return source.fetchFile();
  }
}
