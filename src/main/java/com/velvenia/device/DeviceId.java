/*
 * Wraps a device id string so that two instances with the same text are equal through the
 * Lombok-generated equals and hashCode, and so that Gson writes and reads it as a bare JSON string
 * instead of an object.
 */
package com.velvenia.device;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import lombok.EqualsAndHashCode;

/**
 * Identifier of a logical device; in JSON it is the plain id string.
 */
@EqualsAndHashCode
@JsonAdapter(DeviceId.Adapter.class)
public final class DeviceId {
    private final String id;

    public DeviceId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    static class Adapter extends TypeAdapter<DeviceId> {
        @Override
        public void write(JsonWriter out, DeviceId value) throws IOException {
            // Writing only the inner string keeps the JSON flat, for example "abc" instead of
            // {"id":"abc"}.
            out.value(value == null ? null : value.id);
        }

        @Override
        public DeviceId read(JsonReader in) throws IOException {
            // nextString also accepts a JSON number and reads it as its text.
            return new DeviceId(in.nextString());
        }
    }
}
