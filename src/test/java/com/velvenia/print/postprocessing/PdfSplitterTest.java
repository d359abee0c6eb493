/*
 * Makes blank PDFs of a chosen page count and splits them through one shared PdfSplitter using
 * PrintOptions that carry the pages per part. The tests check the page count of each part, that a
 * part is itself a PDF of that many pages, that the original bytes come back whole when no split
 * is needed, and that parallel calls on the shared splitter give the same results as single ones.
 */
package com.velvenia.print.postprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.support.TestFiles;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import okio.ByteString;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

/**
 * Splitting a document into the parts that are printed one after another.
 */
class PdfSplitterTest {
    /**
     * One instance serves every test, including the parallel one that checks calls through it
     * don't disturb each other.
     */
    static final PdfSplitter SPLITTER = new PdfSplitter();

    static ByteString pdf(int pages) throws Exception {
        return ByteString.of(TestFiles.blankPdf(pages));
    }

    static SplitFile split(ByteString file, int pagesPerPart) {
        // Each call gets a fresh random document id, so no two splits share one.
        return SPLITTER.split(file, PrintOptions.builder().documentId(UUID.randomUUID())
                .pagesPerPart(pagesPerPart).shouldScale(true).build());
    }

    @Test
    void splitsIntoPartsOfAtMostTheGivenPages() throws Exception {
        SplitFile split = split(pdf(25), 10);
        // 25 pages at 10 per part gives two full parts and a remainder of 5.
        assertEquals(List.of(10, 10, 5), split.parts().stream().map(SplitFile.Part::pages).toList());
        try (PDDocument last = PDDocument.load(split.parts().get(2).contents().toByteArray())) {
            assertEquals(5, last.getNumberOfPages());
        }
    }

    @Test
    void keepsTheFileWholeWhenSplittingIsOffOrNotNeeded() throws Exception {
        ByteString file = pdf(25);
        // assertSame: with NO_SPLITTING the single part holds the very same ByteString object as
        // the input.
        assertSame(file, split(file, PrintOptions.NO_SPLITTING).parts().get(0).contents());
        // 10 pages at 10 per part fit in one part.
        assertEquals(1, split(pdf(10), 10).parts().size());
    }

    @Test
    void splitsDocumentsAtTheSameTimeThroughTheSharedSplitter() throws Exception {
        ByteString file = pdf(25);
        // Forty splits of the same file run in parallel, alternating 10 and 4 pages per part; at
        // 4, six full parts take 24 pages and 1 is left.
        List<List<Integer>> parts = IntStream.range(0, 40).parallel()
                .mapToObj(i -> split(file, i % 2 == 0 ? 10 : 4).parts().stream().map(SplitFile.Part::pages).toList())
                .toList();
        for (int i = 0; i < parts.size(); i++) {
            assertEquals(i % 2 == 0 ? List.of(10, 10, 5) : List.of(4, 4, 4, 4, 4, 4, 1), parts.get(i));
        }
    }
}
