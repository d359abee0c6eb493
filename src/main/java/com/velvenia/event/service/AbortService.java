/*
 * Records and checks document aborts through a shared registry. A UUID is wrapped with
 * TimestampedDocumentId.of and registered through the private overload, then logged. isAborted
 * asks the registry directly with an already-wrapped id.
 */
package com.velvenia.event.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.print.TimestampedDocumentId;
import com.velvenia.registry.AbortDocumentRegistry;

import java.util.UUID;

@Singleton
public class AbortService {

    private final AbortDocumentRegistry registry;
    private final EventService eventService;

    @Inject
    public AbortService(EventService eventService, AbortDocumentRegistry registry) {
        this.eventService = eventService;
        this.registry = registry;
    }

    public void markDocumentAborted(UUID documentId) {
        markDocumentAborted(TimestampedDocumentId.of(documentId));
        Log.debug("Document marked for abort %s.", documentId);
    }

    /**
     * Answers from the registry alone, so aborts registered through markDocumentAborted show up
     * here without any other step.
     */
    public boolean isAborted(TimestampedDocumentId timestampedDocumentId) {
        return registry.isDocumentAborted(timestampedDocumentId);
    }

    private void markDocumentAborted(TimestampedDocumentId timestampedDocumentId) {
        registry.registerAbort(timestampedDocumentId);
    }
}
