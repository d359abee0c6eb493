/*
 * Builds one PDF from a scan's stored pages, sized to a media size and limited to the selected
 * pages.
 */
package com.velvenia.scan.pdffactory;

import com.velvenia.print.Pages;
import com.velvenia.print.models.MediaSize;
import com.velvenia.scan.repositories.ScannedPagesRepository.ScannedPagesPath;

import java.nio.file.Path;

public interface PdfFactory {
    Path createPdfFrom(ScannedPagesPath scannedPages, MediaSize mediaSize, Pages pages);
}
