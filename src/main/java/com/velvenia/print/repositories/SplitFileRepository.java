/*
 * Fetches a file's bytes through the cached FileRepository, splits them into PDF parts according
 * to the print options, and returns the split. Along the way it saves the downloaded file and each
 * part to DebugFilesRepository under the document's id.
 */
package com.velvenia.print.repositories;

import com.codepoetics.protonpack.StreamUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.print.DebugFilesRepository;
import com.velvenia.print.postprocessing.PdfSplitter;
import com.velvenia.print.postprocessing.PrintOptions;
import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.print.sources.FileSource;

@Singleton
public class SplitFileRepository {
  private final FileRepository fileRepository;
  private final PdfSplitter pdfSplitter;
  private final DebugFilesRepository debugFilesRepository;

  @Inject
  public SplitFileRepository(FileRepository fileRepository, PdfSplitter pdfPreprocessor,
                             DebugFilesRepository debugFilesRepository) {
    this.fileRepository = fileRepository;
    this.pdfSplitter = pdfPreprocessor;
    this.debugFilesRepository = debugFilesRepository;
  }

  public SplitFile get(FileSource source, PrintOptions options) {
    final var fileContent = fileRepository.get(source);

    // The whole file is saved before splitting, so it is recorded even if the split then fails.
    debugFilesRepository.saveFile(options.documentId, "downloaded.pdf", fileContent);

    final var splitFile = pdfSplitter.split(fileContent, options);

    // Parts are numbered from zero in list order, e.g. three parts are saved as part-0.pdf,
    // part-1.pdf and part-2.pdf.
    StreamUtils.zipWithIndex(splitFile.parts().stream())
        .forEach(partIndexed -> {
          final var name = "part-%d.pdf".formatted(partIndexed.getIndex());
          final var part = partIndexed.getValue();
          debugFilesRepository.saveFile(options.documentId, name, part.contents());
        });

    return splitFile;
  }
}
