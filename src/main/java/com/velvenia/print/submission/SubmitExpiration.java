package com.velvenia.print.submission;

import com.google.inject.Singleton;
import com.velvenia.print.Document;
import com.velvenia.print.Expiration;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

/**
 * Calculates the time by which a document must be submitted to the printer:
 * the earlier of the job's and the document's expiration.
 */
@Singleton
final class SubmitExpiration {
    /**
     * Returns whichever of the two deadlines comes first. For example, if the job started at 10:00
     * and PRINT_JOB yields 10:30, while the document's DOCUMENT limit yields 10:20, the result is
     * 10:20.
     */
    public Instant getExpiration(Document document, Instant jobStart) {
        Instant jobExpiration = getJobExpiration(jobStart);
        Instant documentExpiration = getDocumentExpiration(document);

        return Collections.min(List.of(jobExpiration, documentExpiration));
    }

    private Instant getJobExpiration(Instant jobStart) {
        return jobStart.plus(Expiration.PRINT_JOB);
    }

    private Instant getDocumentExpiration(Document document) {
        return document.createdAt().plus(Expiration.DOCUMENT);
    }
}
