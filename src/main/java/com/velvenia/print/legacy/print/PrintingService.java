/*
 * Sends PDF print jobs to one named printer through the Java print service. The constructor
 * resolves the printer once. submit then loads the request's media as a PDF, builds job and
 * document attributes, wraps the PDF as a pageable document and prints it, returning a job that
 * carries a fresh random id. Print failures reach callers as OperationFailedException.
 */
package com.velvenia.print.legacy.print;

import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.legacy.exceptions.AmbiguousPrinterNameException;
import com.velvenia.print.legacy.exceptions.DocumentUnableToLoadException;
import com.velvenia.print.legacy.exceptions.LegacyClientException;
import com.velvenia.print.legacy.exceptions.PrinterNotFoundException;
import com.velvenia.print.models.Media;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.print.Doc;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;

public final class PrintingService {

  /**
   * PDFBox keeps up to 50 MiB of the parsed document in memory and moves the rest to temporary
   * files.
   */
  private static final MemoryUsageSetting MEMORY_SETTINGS = MemoryUsageSetting.setupMixed(50 * 1024 * 1024);

  private final PrintService printService;

  public PrintingService(String printerName) throws LegacyClientException {
    printService = findPrintService(printerName);
  }

  private PrintService findPrintService(String printerName) throws LegacyClientException {
    PrintServiceAttributeSet attributeSet = new HashPrintServiceAttributeSet();
    // A null locale on PrinterName means the default locale; the null flavor in the lookup accepts
    // any document flavor, so printers match on name only.
    attributeSet.add(new PrinterName(printerName, null));
    PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, attributeSet);
    // This check must run before indexing so the array holds exactly one element; zero or several
    // matches throw instead.
    ensureUnambiguous(printerName, printServices);
    return printServices[0];
  }

  private void ensureUnambiguous(String printerName, PrintService[] printServices) throws LegacyClientException {
    if (printServices.length == 0) {
      throw new PrinterNotFoundException(printerName);
    }
    if (printServices.length > 1) {
      throw new AmbiguousPrinterNameException(printerName, printServices.length);
    }
  }

  public PrintJob submit(PrintJobRequest jobRequest) throws OperationFailedException {
    try {
      return trySubmit(jobRequest);
    } catch (PrintException e) {
      throw new OperationFailedException(e);
    }
  }

  private PrintJob trySubmit(PrintJobRequest jobRequest) throws PrintException {
    Media media = jobRequest.media;
    // The stream and the PDF are both closed when submitPdf returns, so the print call must finish
    // rendering before then.
    try (InputStream mediaStream = media.getContents();
         PDDocument pdf = PDDocument.load(mediaStream, MEMORY_SETTINGS)) {
      // XObjects such as images and forms drawn from the PDF are not stored in the cache, so they
      // are not held in memory across pages.
      pdf.setResourceCache(new NoImageResourceCache());
      return submitPdf(pdf, jobRequest);
    } catch (IOException e) {
      throw new DocumentUnableToLoadException(e);
    }
  }

  private PrintJob submitPdf(PDDocument pdf, PrintJobRequest jobRequest) throws PrintException {
    String id = createId();
    // The same id goes into the job name and into the returned PrintJob, which links the two.
    Attributes attributes = Attributes.fromRequest(id, jobRequest);
    Doc document = new LegacyDoc(pdf, attributes.getDocumentAttributes());
    printService.createPrintJob().print(document, attributes.getPrintAttributes());
    return new PrintJob(id);
  }

  private String createId() {
    return UUID.randomUUID().toString();
  }

  private static final class NoImageResourceCache extends DefaultResourceCache {
    @Override
    public void put(COSObject indirect, PDXObject xobject) {
      // do nothing - do not cache
    }
  }
}
