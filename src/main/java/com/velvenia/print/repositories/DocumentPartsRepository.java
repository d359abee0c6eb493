/*
 * Turns a document into its preprocessed, split PDF. It derives print options from the document
 * and picks the document's file source. It then hands both to SplitFileRepository, which fetches
 * the bytes, splits them and returns the parts.
 */
package com.velvenia.print.repositories;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.Document;
import com.velvenia.print.PrintOptionsAdapter;
import com.velvenia.print.postprocessing.PrintOptions;
import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.print.sources.FileSourceService;

@Singleton
public class DocumentPartsRepository {
  private final SplitFileRepository repository;
  private final PrintOptionsAdapter printOptionsAdapter;
  private final FileSourceService fileSourceService;

  @Inject
  public DocumentPartsRepository(
      SplitFileRepository repository,
      PrintOptionsAdapter printOptionsAdapter,
      FileSourceService fileSourceService) {
    this.repository = repository;
    this.printOptionsAdapter = printOptionsAdapter;
    this.fileSourceService = fileSourceService;
  }

  /**
   * The adapter's options object is changed in place, so the override must come after the adapter
   * call. When splitting is allowed, the adapter's own pagesPerPart stands; when it is not,
   * NO_SPLITTING replaces it before the split.
   */
  public SplitFile getPreprocessedFile(Document document, boolean allowSplitting) {
    final PrintOptions options = printOptionsAdapter.getAsPrintOptions(document);
    if (!allowSplitting) {
      options.pagesPerPart = PrintOptions.NO_SPLITTING;
    }
    return repository.get(fileSourceService.getDocumentFileSource(document), options);
  }
}
