/*
 * Builds the AWT page geometry used to print PDF pages: it wraps a document in a Pageable and
 * derives each page's PageFormat from the page's media and crop boxes. Both boxes are first
 * rotated by the page's rotation value. The rotated media box decides between portrait and
 * landscape, and PaperBuilder then fills a Paper whose size and imageable area match that
 * orientation.
 */
package com.velvenia.print.legacy.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

final class LegacyDocUtils {

  private LegacyDocUtils() {
    // utility class, not to be instantiated
  }

  static Pageable getLegacyPageable(PDDocument document, PDFRenderer renderer) {
    // The Pageable and its single Printable share the same document and renderer, so all pages
    // render through one renderer.
    return new LegacyPageable(document, new LegacyPrintable(document, renderer));
  }

  static PageFormat getPageFormat(PDPage page) {
    PDRectangle mediaBox = getRotatedMediaBox(page);
    return getPageFormatWithOrientation(mediaBox, getRotatedCropBox(page), Orientation.fromRectangle(mediaBox));
  }

  private static PageFormat getPageFormatWithOrientation(
      PDRectangle mediaBox, PDRectangle cropBox, Orientation orientation) {
    switch (orientation) {
      case LANDSCAPE:
        return getPageFormat(getLandscapePaper(mediaBox, cropBox), orientation);
      case PORTRAIT:
        return getPageFormat(getPortraitPaper(mediaBox, cropBox), orientation);
      default:
        throw new IllegalArgumentException("Unknown orientation: " + orientation);
    }
  }

  private static PageFormat getPageFormat(Paper paper, Orientation orientation) {
    PageFormat format = new PageFormat();
    format.setPaper(paper);
    // The orientation constant tells PageFormat how the page is turned relative to the paper.
    format.setOrientation(orientation.format);
    return format;
  }

  private static Paper getLandscapePaper(PDRectangle mediaBox, PDRectangle cropBox) {
    return PaperBuilder.asLandscape(mediaBox, cropBox);
  }

  private static Paper getPortraitPaper(PDRectangle mediaBox, PDRectangle cropBox) {
    return PaperBuilder.asPortrait(mediaBox, cropBox);
  }

  private static PDRectangle getRotatedMediaBox(PDPage page) {
    return getRotated(page.getMediaBox(), page.getRotation());
  }

  private static PDRectangle getRotatedCropBox(PDPage page) {
    return getRotated(page.getCropBox(), page.getRotation());
  }

  private static PDRectangle getRotated(PDRectangle box, int rotationAngle) {
    // Only quarter turns of 90 or 270 swap the axes; 0, 180 and any other value return the box
    // unchanged. For example, a 595 by 842 point page with rotation 90 becomes 842 by 595.
    if (rotationAngle == 90 || rotationAngle == 270) {
      return new PDRectangle(box.getLowerLeftY(),
          box.getLowerLeftX(),
          box.getHeight(),
          box.getWidth());
    }
    return box;
  }

  private static final class PaperBuilder {

    private final Paper paper = new Paper();

    private static Paper asLandscape(PDRectangle mediaBox, PDRectangle cropBox) {
      return new PaperBuilder()
              .withLandscapeSize(mediaBox)
              .withLandscapeImageableArea(cropBox)
              .build();
    }

    private static Paper asPortrait(PDRectangle mediaBox, PDRectangle cropBox) {
      return new PaperBuilder()
              .withPortraitSize(mediaBox)
              .withPortraitImageableArea(cropBox)
              .build();
    }

    private PaperBuilder withLandscapeSize(PDRectangle mediaBox) {
      // Landscape paper swaps back to the unrotated dimensions because PageFormat turns the page
      // itself: the 842 by 595 box above gives paper 595 wide and 842 tall, with LANDSCAPE
      // orientation.
      this.paper.setSize(mediaBox.getHeight(), mediaBox.getWidth());
      return this;
    }

    private PaperBuilder withPortraitSize(PDRectangle mediaBox) {
      this.paper.setSize(mediaBox.getWidth(), mediaBox.getHeight());
      return this;
    }

    private PaperBuilder withLandscapeImageableArea(PDRectangle cropBox) {
      // The origin and extent are swapped the same way as the size, so the imageable area stays in
      // paper coordinates.
      this.paper.setImageableArea(cropBox.getLowerLeftY(),
              cropBox.getLowerLeftX(),
              cropBox.getHeight(),
              cropBox.getWidth());
      return this;
    }

    private PaperBuilder withPortraitImageableArea(PDRectangle cropBox) {
      this.paper.setImageableArea(cropBox.getLowerLeftX(),
              cropBox.getLowerLeftY(),
              cropBox.getWidth(),
              cropBox.getHeight());
      return this;
    }

    private Paper build() {
      return paper;
    }
  }

  private enum Orientation {
    LANDSCAPE(PageFormat.LANDSCAPE),
    PORTRAIT(PageFormat.PORTRAIT);

    private final int format;

    Orientation(int format) {
      this.format = format;
    }

    static Orientation fromRectangle(PDRectangle mediaBox) {
      // A page strictly wider than tall is landscape; a square page counts as portrait.
      return mediaBox.getWidth() > mediaBox.getHeight() ? LANDSCAPE : PORTRAIT;
    }
  }
}
