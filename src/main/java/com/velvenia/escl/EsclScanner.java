/*
 * Wraps the Retrofit eSCL API for one scanner URI and turns transport failures into the
 * connector's eSCL exceptions. Every call runs through handleApiException. createScanJob turns the
 * response's Location header into the job URL that getNextDocumentForJob and deleteJob later take,
 * and getNextDocumentForJob appends /NextDocument to it.
 */
package com.velvenia.escl;

import com.velvenia.escl.exceptions.EsclConnectionFailedException;
import com.velvenia.escl.exceptions.EsclException;
import com.velvenia.escl.exceptions.EsclOperationUnsuccessfulException;
import com.velvenia.escl.exceptions.EsclParsingException;
import com.velvenia.escl.models.ScanSettings;
import com.velvenia.escl.models.ScannerCapabilities;
import com.velvenia.escl.models.ScannerStatus;
import com.velvenia.utils.URIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.bind.JAXBException;

import org.tinylog.Logger;

import retrofit2.Response;

public class EsclScanner {
  private final URI uri;
  private final EsclApi api;

  public EsclScanner(URI uri) {
    this.uri = uri;
    this.api = (new EsclApiFactory(uri)).build();
  }

  /**
   * IOException becomes EsclConnectionFailedException; a RuntimeException whose direct cause is a
   * JAXBException becomes EsclParsingException; any other runtime exception passes through
   * unchanged.
   */
  private <T> T handleApiException(EsclScanner.SupplierThrowingIOException<T> supplier) {
    try {
      return supplier.get();
    } catch (IOException e) {
      throw new EsclConnectionFailedException(e);
    } catch (RuntimeException e) {
      Throwable cause = e.getCause();
      if (cause instanceof JAXBException) {
        throw new EsclParsingException(cause);
      } else {
        throw e;
      }
    }
  }

  public ScannerCapabilities getCapabilities() {
    return this.handleApiException(() -> {
      return this.api.getCapabilities().execute().body();
    });
  }

  public ScannerStatus getStatus() {
    return this.handleApiException(() -> {
      return this.api.getStatus().execute().body();
    });
  }

  public void deleteJob(String jobUrl) {
    try {
      this.handleApiException(() -> {
        return this.api.deleteDocument(jobUrl).execute();
      });
    } catch (EsclOperationUnsuccessfulException e) {
      Logger.debug("Deleting job {} failed with code {}; ignoring.", jobUrl, e.getResponseCode());
    }
  }

  public URI createScanJob(ScanSettings settings) {
    Response<Void> scannerResponse = this.handleApiException(() -> {
      return this.api.scan(settings).execute();
    });
    return this.getScanJobUrl(scannerResponse);
  }

  public InputStream getNextDocumentForJob(String jobUrl) {
    return this.handleApiException(() -> {
      return this.api.getDocument(jobUrl + "/NextDocument").execute().body().byteStream();
    });
  }

  private URI getScanJobUrl(Response<Void> response) {
    String jobUrl = response.headers().get("Location");
    if (jobUrl == null) {
      // A response without a Location header cannot identify the job, so creation fails with
      // EsclException.
      throw new EsclException("Job url not present.");
    } else {
      URI jobUri;
      try {
        jobUri = new URI(jobUrl);
      } catch (URISyntaxException e) {
        throw new EsclException(e);
      }

      URI absoluteUri = this.uri.resolve(jobUri);
      return URIUtils.withoutSchemeAndAuthority(absoluteUri);
    }
  }

  @FunctionalInterface
  public interface SupplierThrowingIOException<T> {
    T get() throws IOException;
  }
}
