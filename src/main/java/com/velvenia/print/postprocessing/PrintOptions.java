/*
 * Settings read when splitting a document; a pagesPerPart of NO_SPLITTING (0) keeps the document
 * as one part.
 */
package com.velvenia.print.postprocessing;

import java.util.UUID;

import lombok.Builder;

@Builder
public class PrintOptions {

  public static final int NO_SPLITTING = 0;

  public final UUID documentId;
  public final float margin;
  public int pagesPerPart;
  public boolean shouldScale;

}
