package com.velvenia.print.sources;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvenia.print.repositories.FileDownloader;

import java.net.URL;

import lombok.EqualsAndHashCode;

import okio.ByteString;

/**
 * Equality uses the URL's text, so two sources for one URL share a FileRepository cache entry
 * without the host lookups of URL.equals.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public final class DirectFileSourceImpl implements DirectFileSource {
  /**
   * Left out of equality, so two sources that differ only in their downloader are equal.
   */
  private final FileDownloader fileDownloader;
  private final URL url;

  @Inject
  public DirectFileSourceImpl(@Assisted URL url, FileDownloader fileDownloader) {
    this.url = url;
    this.fileDownloader = fileDownloader;
  }

  /**
   * Lombok uses this method's result for equals and hashCode instead of the url field itself.
   */
  @EqualsAndHashCode.Include
  private String urlText() {
    return url.toExternalForm();
  }

  /**
   * Downloads the whole file; each call fetches afresh.
   */
  @Override
  public ByteString fetchFile() {
    return fileDownloader.download(url);
  }
}
