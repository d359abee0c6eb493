/*
 * Builds Gson JSON trees from key/value pairs: the kv factories pair a key with a value converted
 * by the toJsonElement overloads, and toJsonObject or concat fold pairs into a JsonObject. Null
 * scalars and null collections become JsonNull rather than being left out, and UUID, URI, DeviceId
 * and Path values are written as their toString text. Collections pass through the from*Collection
 * helpers, which convert each element and end in the JsonArray-building overload. Nested objects
 * come from the kv overload that takes pairs.
 */
package com.velvenia.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvenia.device.DeviceId;

import java.net.URI;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;

@Value
public class JsonKeyValuePair {

    public String key;

    public JsonElement value;


    public static JsonObject toJsonObject(JsonKeyValuePair ... keyValuePairs){
        // Zero pairs give null, not an empty object, so callers must handle a null result.
        if (keyValuePairs.length == 0) return null;
        JsonObject obj = new JsonObject();
        for(JsonKeyValuePair pair : keyValuePairs){
            // JsonObject.add replaces an existing member of the same name, so the later of two
            // duplicate keys wins: kv("a", 1) then kv("a", 2) gives {"a":2}.
            obj.add(pair.key, pair.value);
        }
        return obj;
    }

    public static JsonObject toJsonObject(List<JsonKeyValuePair> keyValuePairs) {
        // Goes through the varargs version, so an empty list also yields null.
        return toJsonObject(keyValuePairs.toArray(JsonKeyValuePair[]::new));
    }

    public static JsonObject concat(JsonObject obj, JsonKeyValuePair ... keyValuePairs){
        // Works on a deep copy so the caller's object is left unchanged; pairs whose key already
        // exists overwrite that member in the copy only.
        JsonObject result = obj.deepCopy();
        for (JsonKeyValuePair pair : keyValuePairs){
            result.add(pair.key, pair.value);
        }
        return result;
    }

    public static JsonKeyValuePair kv(String key, JsonKeyValuePair firstKeyValuePair,
                                      JsonKeyValuePair ... otherKeyValuePairs){
        // The separate first parameter guarantees at least one pair, so toJsonObject never returns
        // null for the nested value here.
        JsonKeyValuePair[] keyValuePairs = Stream.concat(Stream.of(firstKeyValuePair),
                Stream.of(otherKeyValuePairs))
                .toArray(JsonKeyValuePair[]::new);
        return new JsonKeyValuePair(key, toJsonObject(keyValuePairs));
    }

    public static JsonKeyValuePair kv(String key, JsonElement value){
        return new JsonKeyValuePair(key, value);
    }

    public static JsonKeyValuePair kv(String key, String value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }

    public static JsonKeyValuePair kv(String key, Number value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }

    public static JsonKeyValuePair kv(String key, Boolean value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }

    public static JsonKeyValuePair kv(String key, UUID value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }
    public static JsonKeyValuePair kv(String key, java.net.URI value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }
    public static JsonKeyValuePair kv(String key, DeviceId value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }
    public static JsonKeyValuePair kv(String key, Path value){
        return new JsonKeyValuePair(key, toJsonElement(value));
    }


    public static JsonKeyValuePair kvInts(String key, Collection<Integer> value){
        return new JsonKeyValuePair(key, fromIntCollection(value));
    }

    public static JsonKeyValuePair kvStrings(String key, Collection<String> value){
        return new JsonKeyValuePair(key, fromStringCollection(value));
    }

    public static JsonKeyValuePair kvUUIDs(String key, Collection<UUID> value){
        return new JsonKeyValuePair(key, fromUUIDCollection(value));

    }

    public static JsonKeyValuePair kvDeviceIds(String key, Collection<DeviceId> value){
        return new JsonKeyValuePair(key, fromDeviceIdCollection(value));
    }

    public static JsonKeyValuePair kvURIs(String key, Collection<java.net.URI> value){
        return new JsonKeyValuePair(key, fromURICollection(value));
    }

    /**
     * A null String becomes JsonNull instead of being skipped, so the key still appears in the
     * output with a null value.
     */
    public static JsonElement toJsonElement(String value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value);
    }

    public static JsonElement toJsonElement(Number value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value);
    }

    public static JsonElement toJsonElement(Boolean value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value);
    }

    public static JsonElement toJsonElement(UUID value){
        // Written as text, so a UUID appears as its hyphenated string form rather than as an
        // object with fields.
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value.toString());
    }
    public static JsonElement toJsonElement(URI value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value.toString());
    }
    public static JsonElement toJsonElement(DeviceId value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value.toString());
    }
    public static JsonElement toJsonElement(Path value){
        return value == null ? JsonNull.INSTANCE
                             : new JsonPrimitive(value.toString());

    }

    /**
     * Final step of every from*Collection helper; array order follows the collection's iteration
     * order.
     */
    public static JsonElement toJsonElement(Collection<JsonElement> value){
        if (value == null) return JsonNull.INSTANCE;
        JsonArray array = new JsonArray();
        value.forEach(array::add);
        return array;
    }

    public static JsonElement fromIntCollection(Collection<Integer> value){
        if (value == null) return JsonNull.INSTANCE;
        // Each Integer resolves to the Number overload, so [1, null, 3] becomes a three-element
        // array with JsonNull in the middle rather than a shorter array.
        return toJsonElement(value.stream()
                .map(JsonKeyValuePair::toJsonElement)
                .collect(Collectors.toList())
        );
    }

    public static JsonElement fromStringCollection(Collection<String> value){
        if (value == null) return JsonNull.INSTANCE;
        return toJsonElement(value.stream()
                .map(JsonKeyValuePair::toJsonElement)
                .collect(Collectors.toList())
        );
    }

    public static JsonElement fromUUIDCollection(Collection<UUID> value){
        if (value == null) return JsonNull.INSTANCE;
        return toJsonElement(value.stream()
                .map(JsonKeyValuePair::toJsonElement)
                .collect(Collectors.toList())
        );
    }

    public static JsonElement fromDeviceIdCollection(Collection<DeviceId> value){
        if (value == null) return JsonNull.INSTANCE;
        return toJsonElement(value.stream()
                .map(JsonKeyValuePair::toJsonElement)
                .collect(Collectors.toList())
        );
    }

    public static JsonElement fromURICollection(Collection<URI> value){
        if (value == null) return JsonNull.INSTANCE;
        return toJsonElement(value.stream()
                .map(JsonKeyValuePair::toJsonElement)
                .collect(Collectors.toList())
        );
    }

    public static JsonElement fromStringStringMap(Map<String, String> value){
        if (value == null) return JsonNull.INSTANCE;
        // Each entry goes through kv(String, String), so null map values become JsonNull; an empty
        // map reaches toJsonObject with no pairs and returns null, not an empty object or
        // JsonNull.
        return toJsonObject(value.entrySet().stream()
                .map(e -> kv(e.getKey(), e.getValue()))
                .collect(Collectors.toList()));
    }
}
