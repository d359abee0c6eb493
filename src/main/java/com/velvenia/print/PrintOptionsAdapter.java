package com.velvenia.print;

import com.google.inject.Singleton;
import com.velvenia.print.postprocessing.PrintOptions;
import com.velvenia.print.postprocessing.model.Unit;

/** Converts a document model to options used in split and margins of document. */
@Singleton
public class PrintOptionsAdapter {

  /**
   * Adapts a document to a split print options.
   *
   * @param document document.
   * @return print options.
   */
  public PrintOptions getAsPrintOptions(final Document document) {
    // Margins are converted from millimetres to points, the unit the split step works in; scaling
    // is always enabled here.
    return PrintOptions.builder()
        .documentId(document.documentId())
        .margin(Unit.MILLI_METER.toPoints(document.margins().toMillimetres()))
        .pagesPerPart(getPagesPerPart(document))
        .shouldScale(true)
        .build();
  }

  /**
   * Gets pages per part. Documents printed in more than one copy get 0, all others are split into
   * parts of 10 pages.
   *
   * @param document document.
   * @return pages per part.
   */
  private int getPagesPerPart(final Document document) {
    // 0 is used for multi-copy documents; single-copy documents are split into parts of 10 pages.
    if (document.numberOfCopies() > 1) {
      return PrintOptions.NO_SPLITTING;
    }
    return 10;
  }
}
