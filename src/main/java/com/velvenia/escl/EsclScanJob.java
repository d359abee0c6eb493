/*
 * Value type for an eSCL scan job, identified by its URI and carrying the requested file format;
 * its id is the URI's string form.
 */
package com.velvenia.escl;

import com.velvenia.scanner.FileFormat;
import com.velvenia.scanner.ScanJob;

import java.net.URI;

public final class EsclScanJob implements ScanJob {
  private final URI uri;
  private final FileFormat fileFormat;
  @Override
  public String id() {
    return this.uri.toString();
  }

  public EsclScanJob(final URI uri, final FileFormat fileFormat) {
    this.uri = uri;
    this.fileFormat = fileFormat;
  }

  public URI getUri() {
    return this.uri;
  }

  public FileFormat getFileFormat() {
    return this.fileFormat;
  }

  /**
   * Equality and hashing both compare the URI and the file format with null-safe checks, so equal
   * jobs hash alike.
   */
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof EsclScanJob)) return false;
    final EsclScanJob other = (EsclScanJob)o;
    final Object this$uri = this.getUri();
    final Object other$uri = other.getUri();
    if (this$uri == null ? other$uri != null : !this$uri.equals(other$uri)) return false;
    final Object this$fileFormat = this.getFileFormat();
    final Object other$fileFormat = other.getFileFormat();
    if (this$fileFormat == null ? other$fileFormat != null : !this$fileFormat.equals(other$fileFormat)) return false;
    return true;
  }

  public int hashCode() {
    // Each field is mixed in with multiplier 59 and a null field contributes 43, e.g. both fields
    // null gives (1*59+43)*59+43 = 6061.
    final int PRIME = 59;
    int result = 1;
    final Object $uri = this.getUri();
    result = result * PRIME + ($uri == null ? 43 : $uri.hashCode());
    final Object $fileFormat = this.getFileFormat();
    result = result * PRIME + ($fileFormat == null ? 43 : $fileFormat.hashCode());
    return result;
  }

  public String toString() {
    return "EsclScanJob(uri=" + this.getUri() + ", fileFormat=" + this.getFileFormat() + ")";
  }

}
