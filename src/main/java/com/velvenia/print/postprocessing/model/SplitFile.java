/*
 * Result of splitting a PDF: parts with their bytes and page counts, plus a scaling flag.
 */
package com.velvenia.print.postprocessing.model;

import java.util.List;

import okio.ByteString;

public record SplitFile(List<Part> parts, boolean shouldScale) {
  public record Part(ByteString contents, int pages) {
  }
}
