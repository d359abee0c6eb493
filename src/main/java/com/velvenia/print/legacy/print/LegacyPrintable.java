/*
 * Draws one PDF page onto the printer's graphics when the print system asks for a page index,
 * using the shared PDFBox renderer.
 */
package com.velvenia.print.legacy.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterIOException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

final class LegacyPrintable implements Printable {

  private final PDDocument document;
  private final PDFRenderer renderer;

  LegacyPrintable(PDDocument document, PDFRenderer renderer) {
    this.document = document;
    this.renderer = renderer;
  }

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // Indexes outside 0 to pageCount-1 return NO_SUCH_PAGE, which tells the print system the
    // document has ended.
    if (pageIndex < 0 || pageIndex >= document.getNumberOfPages()) {
      return NO_SUCH_PAGE;
    }

    // Graphics that are not printer graphics are skipped but still answered with PAGE_EXISTS, so
    // the page counts without being drawn.
    if (isPrintGraphics(graphics)) {
      tryRender((Graphics2D) graphics, pageFormat, pageIndex);
    }
    return PAGE_EXISTS;
  }

  private void tryRender(Graphics2D graphics, PageFormat pageFormat, int pageIndex) throws PrinterIOException {
    graphics.setBackground(Color.WHITE);
    // Moves the origin to the corner of the imageable area so the page renders inside the
    // printable region of the PageFormat.
    graphics.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    try {
      renderer.renderPageToGraphics(pageIndex, graphics);
    } catch (IOException e) {
      // IO failures are wrapped in the PrinterException subtype that print is allowed to throw.
      throw new PrinterIOException(e);
    }
  }

  private static boolean isPrintGraphics(Graphics graphics) {
    return graphics instanceof PrinterGraphics;
  }
}
