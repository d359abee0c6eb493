/*
 * Fetches a PDF that is stored encrypted on the files service and returns it decrypted. The id is
 * resolved to a URL under /files/pdf/, a direct source downloads the bytes, and KeyService
 * decrypts them. Equality and hashing use only the file id, so two instances for the same id share
 * one FileRepository cache entry.
 */
package com.velvenia.print.sources;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvenia.encryption.KeyService;
import com.velvenia.environment.Environment;
import com.velvenia.print.exception.FileRepositoryException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import lombok.EqualsAndHashCode;

import okio.ByteString;

@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public final class EncryptedPdfFileSourceImpl implements EncryptedPdfFileSource {
  /**
   * Taken from the process-wide instance rather than injected.
   */
  private final KeyService keyService = KeyService.getInstance();
  private final DirectFileSourceFactory directFileSourceFactory;
  @EqualsAndHashCode.Include
  private final UUID pdfFileId;

  @Inject
  public EncryptedPdfFileSourceImpl(@Assisted UUID pdfFileId, DirectFileSourceFactory directFileSourceFactory) {
    this.pdfFileId = pdfFileId;
    this.directFileSourceFactory = directFileSourceFactory;
  }

  /**
   * Resolving the absolute path "/files/pdf/" replaces any path in FILES_URI and keeps only its
   * scheme and authority. The id then becomes the last path segment because that path ends with a
   * slash.
   */
  private static URL getFileUrl(UUID pdfFileId) {
    try {
      return Environment.FILES_URI
          .resolve("/files/pdf/")
          .resolve(pdfFileId.toString())
          .toURL();
    } catch (MalformedURLException e) {
      // A URL that java.net.URL rejects is rethrown unchecked as FileRepositoryException.
      throw new FileRepositoryException(e);
    }
  }

  private ByteString fetchEncrypted(UUID pdfFileId) {
    final DirectFileSource directFileSource = directFileSourceFactory.create(getFileUrl(pdfFileId));
    return directFileSource.fetchFile();
  }

  @Override
  public ByteString fetchFile() {
    // Every call downloads and decrypts again; caching happens only in FileRepository.
    final var encrypted = fetchEncrypted(pdfFileId);
    return keyService.decrypt(encrypted);
  }
}
