/*
 * Marker subtype of FileSource for PDFs built from scanned pages.
 */
package com.velvenia.print.sources;

public interface ScannedPagesFileSource extends FileSource {
}
