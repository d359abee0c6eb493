package com.velvenia.print.postprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.velvenia.print.postprocessing.model.SplitFile;
import com.velvenia.support.TestFiles;

import java.util.List;
import java.util.UUID;

import okio.ByteString;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

/**
 * Splitting a document into the parts that are printed one after another.
 */
class PdfSplitterTest {

    static ByteString pdf(int pages) throws Exception {
        return ByteString.of(TestFiles.blankPdf(pages));
    }

    static SplitFile split(ByteString file, int pagesPerPart) {
        return new PdfSplitter().split(file, PrintOptions.builder().documentId(UUID.randomUUID())
                .pagesPerPart(pagesPerPart).shouldScale(true).build());
    }

    @Test
    void splitsIntoPartsOfAtMostTheGivenPages() throws Exception {
        SplitFile split = split(pdf(25), 10);
        assertEquals(List.of(10, 10, 5), split.parts().stream().map(SplitFile.Part::pages).toList());
        try (PDDocument last = PDDocument.load(split.parts().get(2).contents().toByteArray())) {
            assertEquals(5, last.getNumberOfPages());
        }
    }

    @Test
    void keepsTheFileWholeWhenSplittingIsOffOrNotNeeded() throws Exception {
        ByteString file = pdf(25);
        assertSame(file, split(file, PrintOptions.NO_SPLITTING).parts().get(0).contents());
        assertEquals(1, split(pdf(10), 10).parts().size());
    }
}
