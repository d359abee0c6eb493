/*
 * Creates a source that builds a PDF from a scan's pages at a media size; the three arguments fill
 * the implementation's assisted constructor parameters.
 */
package com.velvenia.print.sources;

import com.velvenia.print.Pages;
import com.velvenia.print.models.MediaSize;

import java.util.UUID;

public interface ScannedPagesFileSourceFactory {
  ScannedPagesFileSourceImpl create(UUID scanId, MediaSize mediaSize, Pages pages);
}
