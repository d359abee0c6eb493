/*
 * Maps failures to a reason for a document's state. fromThrowable scans the whole cause chain, and
 * fromIppReasons checks the reason keywords the printer reports. Both return null when nothing
 * matches.
 */
package com.velvenia.print;

import com.velvenia.encryption.DecryptionException;
import com.velvenia.print.exception.FileDownloaderException;
import com.velvenia.print.exception.PostprocessingException;
import com.velvenia.print.exceptions.ConnectionException;

import java.net.SocketException;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.Nullable;

public enum DocumentStateReason {
    // Abort reasons
    PRINTER_OFFLINE,
    // Error reasons
    PRINTER_FAILURE,
    DOWNLOAD_ERROR,
    DOCUMENT_UNPRINTABLE,
    DOCUMENT_EXPIRED,
    DECRYPTION_ERROR,
    ;

    @Nullable
    public static DocumentStateReason fromThrowable(Throwable throwable) {
        // Finds reasons that can be found anywhere in all throwables.
        var throwables = ExceptionUtils.getThrowableList(throwable);
        // The order of checks sets priority: a chain holding both a postprocessing and a
        // connection exception reports unprintable, not offline.
        if (anyMatches(throwables, PostprocessingException.class)) {
            return DOCUMENT_UNPRINTABLE;
        } else if (anyMatches(throwables, FileDownloaderException.class)) {
            return DOWNLOAD_ERROR;
        } else if (anyMatches(throwables, DecryptionException.class)) {
            return DECRYPTION_ERROR;
        } else if (anyMatches(throwables, ConnectionException.class) || anyMatches(throwables, SocketException.class)) {
            return PRINTER_OFFLINE;
        } else {
            return null;
        }
    }

    private static boolean anyMatches(List<Throwable> throwables, Class<? extends Throwable> throwable) {
        // isInstance also matches subclasses of the given type.
        return throwables.stream().anyMatch(throwable::isInstance);
    }

    @Nullable
    public static DocumentStateReason fromIppReasons(List<String> ippReasons) {
        // Either keyword alone is enough; all other reasons are ignored.
        if (ippReasons.contains("document-unprintable-error") || ippReasons.contains("document-format-error")) {
            return DOCUMENT_UNPRINTABLE;
        }
        return null;
    }
}
