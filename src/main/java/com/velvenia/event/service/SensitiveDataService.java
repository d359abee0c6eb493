/*
 * Fetches one sensitive string from the backend by id and type. It blocks until the SENSITIVE_DATA
 * reply arrives and reads that reply's value field as a String.
 */
package com.velvenia.event.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.utils.json.JsonKeyValuePair;

@Singleton
public class SensitiveDataService {

    private final EventService eventService;

    @Inject
    public SensitiveDataService(EventService eventService) {
        this.eventService = eventService;
    }

    public String fetchString(String sensitiveDataId, Type type) {
        Event response = eventService.publishForResponse(
            ProducedEventName.GET_SENSITIVE_DATA,
            ConsumedEventName.SENSITIVE_DATA,
            JsonKeyValuePair.kv("sensitiveDataId", sensitiveDataId),
            JsonKeyValuePair.kv("type", type.toString())
        ).blockingGet();

        // The value is read from the reply event itself through Event.get, typed as String.
        return response.get("value", String.class);
    }

    /**
     * Each type goes out in its hyphenated toString form as the type field; for example,
     * DOCUMENT_TITLE is sent as document-title.
     */
    public enum Type {
        ENVISIONWARE_USER_ID("envisionware-user-id"),
        DOCUMENT_TITLE("document-title");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
