/*
 * Creates the encrypted-PDF source for a file id, returning the concrete class rather than the
 * interface.
 */
package com.velvenia.print.sources;

import java.util.UUID;

public interface EncryptedPdfFileSourceFactory {
  EncryptedPdfFileSourceImpl create(UUID fileId);
}
