/*
 * Common interface for where a document's bytes come from; fetchFile returns the full file as one
 * ByteString.
 */
package com.velvenia.print.sources;

import okio.ByteString;

public interface FileSource {
  ByteString fetchFile();
}
