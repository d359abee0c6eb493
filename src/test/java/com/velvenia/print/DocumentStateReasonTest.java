/*
 * Checks the two ways a failed document gets a DocumentStateReason. fromThrowable searches an
 * exception and its causes, and fromIppReasons maps the printer's reason keywords. Both return
 * null when nothing matches.
 */
package com.velvenia.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velvenia.print.exception.FileDownloaderException;
import com.velvenia.print.exception.PostprocessingException;
import com.velvenia.print.exceptions.ConnectionException;

import java.net.SocketException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The reasons a failed document is reported with.
 */
class DocumentStateReasonTest {

    @Test
    void findsTheReasonAnywhereInTheCauseChainInPrecedenceOrder() {
        // The ConnectionException sits one level down the cause chain and still gives
        // PRINTER_OFFLINE.
        assertEquals(DocumentStateReason.PRINTER_OFFLINE,
                DocumentStateReason.fromThrowable(new RuntimeException(new ConnectionException(new SocketException("refused")))));
        assertEquals(DocumentStateReason.DOWNLOAD_ERROR,
                DocumentStateReason.fromThrowable(new RuntimeException(new FileDownloaderException("404"))));
        // The PostprocessingException decides the reason here, even though a SocketException sits
        // below it in the chain.
        assertEquals(DocumentStateReason.DOCUMENT_UNPRINTABLE,
                DocumentStateReason.fromThrowable(new PostprocessingException("bad pdf", new SocketException("reset"))));
        // An exception with no known type anywhere in its chain yields null, not a default reason.
        assertNull(DocumentStateReason.fromThrowable(new IllegalStateException()));
    }

    @Test
    void mapsOnlyTheFormatReasonsOfThePrinter() {
        // Either format keyword maps to DOCUMENT_UNPRINTABLE, and other keywords in the same list,
        // such as none, do not stop the match.
        assertEquals(DocumentStateReason.DOCUMENT_UNPRINTABLE, DocumentStateReason.fromIppReasons(List.of("document-format-error")));
        assertEquals(DocumentStateReason.DOCUMENT_UNPRINTABLE, DocumentStateReason.fromIppReasons(List.of("none", "document-unprintable-error")));
        // A reason outside the format ones, such as a cancel by the user, gives null.
        assertNull(DocumentStateReason.fromIppReasons(List.of("job-canceled-by-user")));
    }
}
