/*
 * Creates a URL-based source; it serves documents that carry a URL and the download step of
 * encrypted PDFs.
 */
package com.velvenia.print.sources;

import java.net.URL;

public interface DirectFileSourceFactory {
  DirectFileSource create(URL url);
}
