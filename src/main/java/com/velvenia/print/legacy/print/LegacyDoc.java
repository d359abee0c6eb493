/*
 * Presents a loaded PDF to the Java print service as a service-formatted Pageable document that
 * carries the document attributes built for the job. Pages are drawn on demand through a PDFBox
 * renderer that the constructor configures once and every Pageable handed out shares.
 */
package com.velvenia.print.legacy.print;

import java.awt.Graphics;
import java.awt.print.Pageable;
import java.awt.print.PrinterGraphics;
import java.io.InputStream;
import java.io.Reader;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;

final class LegacyDoc implements Doc {

  private final PDDocument pdf;
  private final DocAttributeSet attributes;
  private final PDFRenderer renderer;

  LegacyDoc(PDDocument pdf, DocAttributeSet docAttributes) {
    this.pdf = pdf;
    this.attributes = docAttributes;
    this.renderer = new PDFRenderer(pdf);
    // Subsampling lets large images be drawn at reduced resolution, and the PRINT destination
    // renders content as intended for printing rather than for viewing on screen.
    renderer.setSubsamplingAllowed(true);
    renderer.setDefaultDestination(RenderDestination.PRINT);
  }

  private static boolean isPrintGraphics(Graphics graphics) {
    return graphics instanceof PrinterGraphics;
  }

  @Override
  public DocFlavor getDocFlavor() {
    return DocFlavor.SERVICE_FORMATTED.PAGEABLE;
  }

  @Override
  public Pageable getPrintData() {
    return LegacyDocUtils.getLegacyPageable(pdf, renderer);
  }

  @Override
  public DocAttributeSet getAttributes() {
    return attributes;
  }

  /**
   * Neither a text reader nor a byte stream form is offered, because the flavor is PAGEABLE.
   */
  @Override
  public Reader getReaderForText() {
    return null;
  }

  @Override
  public InputStream getStreamForBytes() {
    return null;
  }

}
