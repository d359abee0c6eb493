/*
 * Loads the whole PDF with PDFBox at construction and keeps it open until close(), so getImages
 * has to be called before close. getImages walks each page's XObject resources and copies the
 * bytes of each JPEG image into memory.
 */
package com.velvenia.utils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Takes the JPEG images out of a scanned PDF as they are stored, without decoding them.
 */
public class JpegExtractor implements Closeable {
  private final PDDocument document;

  public JpegExtractor(InputStream pdf) throws IOException {
    this.document = PDDocument.load(pdf);
  }

  /**
   * The DCT-encoded images of each page, in page order; other images are skipped.
   */
  public List<InputStream> getImages() throws IOException {
    List<InputStream> images = new ArrayList<>();
    for (PDPage page : document.getPages()) {
      PDResources resources = page.getResources();
      for (COSName name : resources.getXObjectNames()) {
        PDXObject xObject = resources.getXObject(name);
        // Only image XObjects whose suffix is "jpg" qualify, so form XObjects and images in other
        // encodings are skipped.
        if (xObject instanceof PDImageXObject image && "jpg".equals(image.getSuffix())) {
          // Naming DCTDecode as the filter to stop at leaves the JPEG data undecoded, so the
          // stream yields the JPEG bytes as stored in the PDF.
          try (InputStream jpeg = image.getStream().createInputStream(List.of(COSName.DCT_DECODE.getName()))) {
            // Copying the bytes into a byte array before the stream closes lets each returned
            // stream be read after the try block and after the document is closed.
            images.add(new ByteArrayInputStream(jpeg.readAllBytes()));
          }
        }
      }
    }
    return images;
  }

  @Override
  public void close() throws IOException {
    document.close();
  }
}
