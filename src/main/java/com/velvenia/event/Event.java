/*
 * Wraps an event as two Gson objects: meta, which holds routing data such as name, correlation id,
 * reply target, credentials, expected responses and expiry, and body, which holds the payload.
 * Readers go through Json.get on one of the two objects. Events are made only through Builder. The
 * builder fills in a 30-second time to live and a random correlation id, then lets callers
 * override them or copy them from a request with setReference. isResponse and isExpectedResponse
 * let a publisher pair a reply with its request: the reply must carry the same correlation id and
 * a listed name.
 */
package com.velvenia.event;

import com.google.gson.JsonObject;
import com.velvenia.json.Json;
import com.velvenia.utils.json.JsonUtils;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public final class Event {
    private final JsonObject meta;
    private final JsonObject body;

    private Event(JsonObject meta, JsonObject body) {
        this.meta = meta;
        this.body = body;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Pairs events by correlation id alone; the name check is separate, in isExpectedResponse.
     */
    public boolean isResponse(Event candidate) {
        return candidate.getCorrelationId().equals(getCorrelationId());
    }

    /**
     * Checks the candidate's name against this event's expectedResponses list, which
     * Builder.setExpectedResponses writes as dotted strings.
     */
    public boolean isExpectedResponse(Event candidate) {
        return getExpectedResponses().contains(candidate.getName());
    }

    public <T> T get(String path, Class<T> cls) {
        return Json.get(body, path, cls);
    }

    public <T> T get(String path, Type type) {
        return Json.get(body, path, type);
    }

    public <T> T get(String path, T defaultValue) {
        return Json.get(body, path, defaultValue);
    }

    public <T> Optional<T> getOptional(String path, Class<T> cls) {
        return Json.getOptional(body, path, cls);
    }

    public JsonObject getBody() {
        return body;
    }

    public String getName() {
        return Json.get(meta, "name", String.class);
    }

    /**
     * meta and body are added as they are, under the keys "meta" and "body".
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.add("meta", meta);
        object.add("body", body);
        return object;
    }

    private List<String> getExpectedResponses() {
        // An empty array is passed as the default for when meta has no expectedResponses entry.
        return Arrays.asList(Json.get(meta, "expectedResponses", new String[0]));
    }

    public String getCorrelationId() {
        return Json.get(meta, "correlationId", String.class);
    }

    public JsonObject getCredentials() {
        return Json.get(meta, "credentials", JsonObject.class);
    }

    public String getReplyTo() {
        return Json.get(meta, "replyTo", String.class);
    }

    /**
     * ttl is stored in milliseconds by Builder.setTimeToLive, which the Builder constructor calls,
     * so it is present unless setMeta replaced meta.
     */
    public Duration getTimeToLive() {
        long ttl = Json.get(meta, "ttl", Long.class);
        return Duration.ofMillis(ttl);
    }

    @Override
    public String toString() {
        return String.format(
                "Event{name=%s, body=%s}",
                getName(),
                body
        );
    }

    /**
     * Setters write straight into meta, so a later setter for the same key overwrites an earlier
     * one.
     */
    public static final class Builder {
        private JsonObject meta = new JsonObject();
        private JsonObject body = new JsonObject();

        Builder() {
            setTimeToLive(30, TimeUnit.SECONDS);
            setCorrelationId(UUID.randomUUID().toString());
        }

        /**
         * Replaces the whole body object rather than merging into it.
         */
        public Builder setBody(JsonObject body) {
            this.body = body;
            return this;
        }

        /**
         * Replaces meta wholesale, dropping the default ttl, expirationTime and correlationId and
         * anything set before; call it before the other meta setters.
         */
        public Builder setMeta(JsonObject meta) {
            this.meta = meta;
            return this;
        }

        public Builder setName(ProducedEventName name) {
            meta.addProperty("name", name.eventName());
            return this;
        }

        /**
         * Copies only the source's absolute expirationTime. The ttl key keeps whatever value was
         * set earlier, by default 30000.
         */
        public Builder setExpiration(Event source) {
            meta.addProperty("expirationTime", source.meta.get("expirationTime").getAsLong());
            return this;
        }

        /**
         * Example: if the server-adjusted time is 1,000,000 ms, (30, SECONDS) gives ttl 30000 and
         * expirationTime 1,030,000.
         */
        public Builder setTimeToLive(long ttl, TimeUnit unit) {
            long now = ServerTime.now().toEpochMilli();
            ttl = unit.toMillis(ttl);

            meta.addProperty("expirationTime", now + ttl);
            meta.addProperty("ttl", ttl);
            return this;
        }

        /**
         * Writes 0 as expirationTime and leaves ttl as it is, so getTimeToLive still returns the
         * earlier value.
         */
        public Builder setNoExpiration() {
            meta.addProperty("expirationTime", 0);
            return this;
        }

        public Builder setCorrelationId(String correlationId) {
            meta.addProperty("correlationId", correlationId);
            return this;
        }

        /**
         * Called with no names, this stores an empty list, so no reply name passes
         * isExpectedResponse.
         */
        public Builder setExpectedResponses(ConsumedEventName... eventNames) {
            return setExpectedResponses(
                    Arrays.stream(eventNames)
                            .map(EventName::eventName)
                            .collect(Collectors.toList())
            );
        }

        private Builder setExpectedResponses(List<String> expectedResponses) {
            meta.add("expectedResponses", JsonUtils.toGsonTree(expectedResponses));
            return this;
        }

        /**
         * Overwrites the random correlation id with the request's id, so the request's isResponse
         * accepts the reply built here.
         */
        public Builder setReference(Event event) {
            setExpectedResponses(event.getExpectedResponses());
            meta.addProperty("correlationId", event.getCorrelationId());
            meta.addProperty("replyTo", event.getReplyTo());
            meta.add("credentials", event.getCredentials());
            return this;
        }

        /**
         * The builder's own meta and body objects go into the Event, so calling a setter after
         * build also changes the built event.
         */
        public Event build() {
            return new Event(meta, body);
        }
    }
}
