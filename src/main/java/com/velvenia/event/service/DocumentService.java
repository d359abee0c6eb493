/*
 * Handles document messages over EventService: fetching a document, reporting state changes and
 * announcing submitted documents. Fetches and state changes publish with an expected reply name
 * and block the caller until that reply arrives. The submitted notice is sent without waiting and
 * is tied to the triggering event as its reference.
 */
package com.velvenia.event.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.json.Json;
import com.velvenia.print.Document;
import com.velvenia.print.DocumentState;
import com.velvenia.print.DocumentStateReason;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.List;
import java.util.UUID;

@Singleton
public class DocumentService {

    private final EventService eventService;

    @Inject
    public DocumentService(EventService eventService) {
        this.eventService = eventService;
    }

    /**
     * The DOCUMENT reply body becomes a Document through Document.fromEventBody. blockingGet
     * rethrows any error emitted by the response.
     */
    public Document fetchDocument(UUID documentId) {
        return eventService.publishForResponse(
            ProducedEventName.GET_DOCUMENT,
            ConsumedEventName.DOCUMENT,
            JsonKeyValuePair.kv("documentId", documentId)
        )
        .map(this::buildDocument)
        .blockingGet();
    }

    public void publishStateChange(Event referenceEvent, UUID documentId, DocumentState status) {
        // Passing a null reason leaves the stateReason field out of the body.
        publishStateChangeWithReason(referenceEvent, documentId, status, null);
    }

    public void publishStateChangeWithReason(
        Event referenceEvent,
        UUID documentId,
        DocumentState state,
        DocumentStateReason stateReason
    ) {
        var body = Json.builder()
            .append("documentId", documentId)
            .append("state", state.name());

        // A reason that is present is added in its toString form, next to the state's enum name.
        if (stateReason != null) {
            body.append("stateReason", stateReason.toString());
        }

        // Blocks until DOCUMENT_STATE_CHANGED arrives; the reply is discarded.
        eventService.publishForResponse(
            ProducedEventName.CHANGE_DOCUMENT_STATE,
            ConsumedEventName.DOCUMENT_STATE_CHANGED,
            body.build()
        ).blockingGet();
    }

    public void publishDocumentsSubmitted(Event referenceEvent, List<UUID> documentIds) {
        // kvUUIDs packs the id list under documentIds. The reference links this event to the event
        // that triggered it.
        eventService.publishWithReference(
            ProducedEventName.DOCUMENTS_SUBMITTED,
            referenceEvent,
            JsonKeyValuePair.kvUUIDs("documentIds", documentIds)
        );
    }

    private Document buildDocument(Event event) {
        return Document.fromEventBody(event.getBody());
    }
}
