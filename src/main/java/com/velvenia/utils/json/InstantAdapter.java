/*
 * Converts java.time.Instant to and from its ISO-8601 string for Gson, with JSON null mapping to a
 * Java null in both directions.
 */
package com.velvenia.utils.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;

/**
 * Writes an Instant as its ISO-8601 text, e.g. "2024-01-01T00:00:00Z", and reads it back.
 */
public class InstantAdapter extends TypeAdapter<Instant> {
    @Override
    public void write(JsonWriter out, Instant value) throws IOException {
        out.value(value == null ? null : value.toString());
    }

    @Override
    public Instant read(JsonReader in) throws IOException {
        // A JSON null has to be consumed with nextNull before returning, or the reader would stay
        // positioned on that token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return Instant.parse(in.nextString());
    }
}
