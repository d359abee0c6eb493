/*
 * Exposes the PDF's page count and per-page formats to the print service. Each format is computed
 * from that page's boxes when requested, and one shared Printable is returned for every page
 * index.
 */
package com.velvenia.print.legacy.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import org.apache.pdfbox.pdmodel.PDDocument;

final class LegacyPageable implements Pageable {

  private final Printable printable;
  private final PDDocument document;

  LegacyPageable(PDDocument pdf, Printable printable) {
    this.document = pdf;
    this.printable = printable;
  }

  @Override
  public int getNumberOfPages() {
    return document.getNumberOfPages();
  }

  @Override
  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
    // The format is computed again on each call and is not cached.
    return LegacyDocUtils.getPageFormat(document.getPage(pageIndex));
  }

  @Override
  public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
    return printable;
  }
}
