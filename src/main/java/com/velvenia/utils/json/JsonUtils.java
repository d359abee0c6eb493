/*
 * Wraps one shared Gson instance, set up for pretty printing and an InstantAdapter for Instant
 * values, for file persistence and string or tree conversion. persistObject writes JSON to a
 * temporary file and moves it over the target, readObject reads it back with a TypeToken, and I/O
 * failures are rethrown as UncheckedIOException.
 */
package com.velvenia.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.function.Supplier;

public final class JsonUtils {

    /**
     * Shared by every method, so all output is pretty-printed and every Instant goes through
     * InstantAdapter.
     */
    private static final Gson GSON;

    static {
        GSON = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Instant.class, new InstantAdapter())
                .create();
    }

    public static <T> void persistObject(T t, Path path) {
        try {
            // The temp file sits in the target's directory so the move stays on one file system.
            Path tempFile = Files.createTempFile(path.toAbsolutePath().getParent(), ".atomic-write-", ".json");
            try {
                try (Writer w = Files.newBufferedWriter(tempFile)) {
                    GSON.toJson(t, w);
                }
                // ATOMIC_MOVE makes readers see either the old file or the complete new one; if
                // the file system cannot move atomically, Files.move throws and the error surfaces
                // wrapped as UncheckedIOException.
                Files.move(tempFile, path,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } finally {
                // After a successful move the temp path no longer exists, so this does nothing;
                // after a failed write or move it removes the leftover temp file.
                Files.deleteIfExists(tempFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readObject(Path path, TypeToken<T> type) {
        try {
            try (Reader reader = Files.newBufferedReader(path)) {
                return GSON.fromJson(reader, type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readObjectOrDefault(Path path, TypeToken<T> type, Supplier<T> defaultValue) {
        try {
            // Only I/O failures such as a missing file fall back to the default; malformed JSON
            // throws Gson's parse exception, which is not caught here.
            return readObject(path, type);
        } catch (UncheckedIOException e) {
            return defaultValue.get();
        }
    }

    public static JsonObject toGson(Object src) {
        // Parses src.toString() as JSON, so src's toString must produce the text of a JSON object.
        return fromJson(src.toString(), JsonObject.class);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJsonString(Object src) {
        return GSON.toJson(src);
    }

    public static JsonObject fromJsonString(String src) {
        return GSON.fromJson(src, JsonObject.class);
    }

    public static JsonElement toGsonTree(Object src) {
        return GSON.toJsonTree(src);
    }
}
