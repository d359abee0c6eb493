/*
 * Static helpers for Gson JSON trees: reading and writing values by dot-separated paths,
 * converting between JSON and plain maps, lists and primitives, and building objects from Java
 * values. A path is split on dots into a mutable token list, which getInternal and setRecursive
 * consume from the front. Objects are descended by key and arrays by numeric index. fromObject and
 * its map, collection and array variants call one another and pass the same transformers and
 * filters down. By default, keys that start with an underscore are dropped and the createdAt and
 * updatedAt dates become epoch milliseconds. One Gson instance serves every conversion.
 */
package com.velvenia.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvenia.json.exceptions.MissingPropertyException;
import com.velvenia.json.exceptions.UnexpectedJsonTypeException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

public abstract class Json {
    private static final Gson GSON = new Gson();

    /**
     * The copy into a LinkedList is needed because the path walkers call remove(0), which the
     * fixed-size Arrays.asList list rejects. For example, "a.b.0" becomes [a, b, 0], and split
     * drops trailing empty tokens, so "a." becomes [a].
     */
    private static List<String> tokenizePath(String path) {
        return new LinkedList<>(Arrays.asList(path.split("\\.")));
    }

    public static JsonArrayCollector getArrayCollector() {
        return new JsonArrayCollector();
    }

    public static <T> JsonMapCollector<T> getMapCollector(Function<? super T, ? extends String> keyMapper, Function<? super T, ? extends JsonElement> valueMapper) {
        return new JsonMapCollector<>(keyMapper, valueMapper);
    }

    /**
     * True for an explicit JSON null as well, since getInternal then returns JsonNull rather than
     * Java null.
     */
    public static boolean has(final JsonObject object, final String path) {
        return null != getInternal(object, tokenizePath(path));
    }

    public static void set(final JsonObject object, final String path, final boolean value) {
        set(object, path, new JsonPrimitive(value));
    }

    public static void set(final JsonObject object, final String path, final String value) {
        set(object, path, new JsonPrimitive(value));
    }

    public static void set(final JsonObject object, final String path, final Number value) {
        set(object, path, new JsonPrimitive(value));
    }

    public static void set(final JsonObject object, final String path, final JsonElement value) {
        final List<String> tokenizedPath = tokenizePath(path);
        setRecursive(object, tokenizedPath, value);
    }

    /**
     * Each call strips one key, reuses or creates an object under it, and recurses until one token
     * remains. For example, set(o, "a.b", 1) on {} gives {"a":{"b":1}}, and a numeric token makes
     * an object key, not an array index.
     */
    private static void setRecursive(JsonObject object, List<String> tokens, JsonElement value) {
        if (tokens.size() <= 0) throw new IllegalArgumentException("Tokenized path contains no tokens.");

        if (tokens.size() == 1) {
            object.add(tokens.get(0), value);
            return;
        }

        final String key = tokens.remove(0);

        // If the key already holds a non-object value, getAsJsonObject fails instead of replacing
        // it.
        final JsonObject nextObject = object.has(key) ? object.getAsJsonObject(key) : new JsonObject();

        // Re-adding an existing object changes nothing, while a new object is attached here before
        // the recursion fills it.
        object.add(key, nextObject);
        setRecursive(nextObject, tokens, value);
    }

    /**
     * Throws MissingPropertyException both when the path is absent and when it holds JSON null,
     * because Gson turns both into null.
     */
    public static <T> T get(final JsonObject object, final String path, Class<T> cls) {
        Optional<T> optionalValue = getOptional(object, path, cls);

        if (!optionalValue.isPresent()) {
            throw new MissingPropertyException(object, path);
        }

        return optionalValue.get();
    }

    public static <T> T get(final JsonObject object, final String path, Type type) {
        Optional<T> optionalValue = getOptional(object, path, type);

        if (!optionalValue.isPresent()) {
            throw new MissingPropertyException(object, path);
        }

        return optionalValue.get();
    }

    /**
     * The lookup uses defaultValue's runtime class, so defaultValue must not be null, and a
     * present value is converted to exactly that class.
     */
    public static <T> T get(final JsonObject object, final String path, T defaultValue) {
        Optional<T> optionalValue = getOptional(object, path, (Class<T>) defaultValue.getClass());

        if (optionalValue.isPresent()) return optionalValue.get();

        return defaultValue;
    }

    /**
     * Beware, use of this can lead to exceptions due to {@link Gson} producing objects of type
     * {@link com.google.gson.internal.LinkedTreeMap} when using {@link Object} and {@link Object}s *Class reference.
     * Try {@link #getOptional(JsonObject, String, Type)} instead.
     */
    public static <T> Optional<T> getOptional(final JsonObject object, final String path, Class<T> cls) {
        // A missing path gives a null element, and Gson returns null for it, which becomes an
        // empty Optional.
        final JsonElement element = getInternal(object, tokenizePath(path));

        return Optional.ofNullable(GSON.fromJson(element, cls));
    }

    public static <T> Optional<T> getOptional(final JsonObject object, final String path, Type type) {
        final JsonElement element = getInternal(object, tokenizePath(path));

        return Optional.ofNullable(GSON.fromJson(element, type));
    }

    /**
     * Returns the tree element itself with no Gson conversion. An explicit null is a JsonNull, so
     * asking for JsonObject there throws UnexpectedJsonTypeException.
     */
    public static <T extends JsonElement> T getJson(final JsonObject object, final String path, Class<T> cls) {
        final JsonElement element = getInternal(object, tokenizePath(path));

        if (element == null) {
            throw new MissingPropertyException(object, path);
        }

        if (cls.isInstance(element)) {
            return cls.cast(element);
        }

        throw new UnexpectedJsonTypeException(object, path, cls, element.getClass());
    }

    /**
     * Consumes one token per level; if tokens remain once a primitive or JsonNull is reached, the
     * result is null.
     */
    private static JsonElement getInternal(final JsonElement elm, final List<String> path) {
        if (path.isEmpty()) return elm;

        if (elm.isJsonArray()) return getInternalArray(elm.getAsJsonArray(), path);

        if (elm.isJsonObject()) return getInternalObject(elm.getAsJsonObject(), path);

        return null;
    }

    private static JsonElement getInternalObject(JsonObject obj, List<String> path) {
        final String step = path.remove(0);

        if (!obj.has(step)) return null;

        return getInternal(obj.get(step), path);
    }

    private static JsonElement getInternalArray(JsonArray arr, List<String> path) {
        final String step = path.remove(0);

        // Only plain digit strings index an array, so "-1" or "x" give null; a digit string beyond
        // int range makes parseInt throw NumberFormatException.
        if (!step.matches("\\d+")) return null;

        final int idx = Integer.parseInt(step);

        // Bounds check: with size 2, index 2 gives 2 < 3, which returns null.
        if (arr.size() < (idx + 1)) return null;

        return getInternal(arr.get(idx), path);
    }

    public interface Filter {
        boolean isIgnored(String key);
    }

    /**
     * build returns the live object rather than a copy, so appending after build still changes it.
     */
    public static class JsonObjectBuilder {
        private final JsonObject object = new JsonObject();

        private JsonObjectBuilder() {

        }

        /**
         * Copies entry references, not deep copies, and later keys overwrite earlier ones.
         */
        public JsonObjectBuilder addAll(JsonObject source) {
            source.entrySet().forEach((entry) ->
                    object.add(entry.getKey(), entry.getValue())
            );

            return this;
        }

        public JsonObjectBuilder append(String key, JsonElement elm) {
            object.add(key, elm);

            return this;
        }

        /**
         * Converts through fromObject with the default transformers and filters, so those apply
         * only to keys inside nested maps, never to key itself.
         */
        public JsonObjectBuilder append(String key, Object object) {
            return append(key, fromObject(object));
        }

        public JsonObjectBuilder append(String key, Object[] array) {
            return append(key, fromObjectArray(array));
        }

        public JsonObjectBuilder append(
                String key,
                Object object,
                Collection<Transformer> transformers,
                Collection<Filter> filters) {
            return append(key, fromObject(object, transformers, filters));
        }

        /**
         * A null value adds nothing.
         */
        public <T> JsonObjectBuilder appendIfPresent(String key, T elm) {
            return appendIfPresent(key, Optional.ofNullable(elm));
        }

        public <T> JsonObjectBuilder appendIfPresent(String key, Optional<T> elm) {
            // The cast to Object selects the fromObject overload, which keeps a JsonElement as it is.
            elm.ifPresent((v) -> append(key, (Object) v));

            return this;
        }

        public JsonObject build() {
            return object;
        }
    }

    /**
     * accepts chooses keys; transform returns the key and JSON value that replace the original
     * entry.
     */
    public interface Transformer {
        boolean accepts(String key);

        Transformation transform(String key, Object object);
    }

    public interface Transformation {
        String getKey();
        JsonElement getValue();
    }

    public static JsonObjectBuilder builder() {
        return new JsonObjectBuilder();
    }

    /**
     * Each element is converted separately by Gson, so a JSON null element becomes null in the
     * list.
     */
    public static <T> List<T> toList(JsonArray array, Class<T> cls) {
        final List<T> list = new LinkedList<>();

        for (JsonElement elm : array) {
            list.add(GSON.fromJson(elm, cls));
        }

        return list;
    }

    public static List<Object> toObjectList(JsonArray array) {
        final List<Object> list = new LinkedList<>();

        for (JsonElement elm : array) {
            list.add(toObject(elm));
        }

        return list;
    }

    public static Map<String, Object> toObjectMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();

        object.entrySet().forEach(
                (entry) -> map.put(entry.getKey(), toObject(entry.getValue()))
        );

        return map;
    }

    /**
     * Rebuilds plain Java values recursively: objects become HashMaps, arrays LinkedLists, and
     * JsonNull or any other element becomes null.
     */
    private static Object toObject(JsonElement elm) {
        if (elm.isJsonObject()) return toObjectMap(elm.getAsJsonObject());

        if (elm.isJsonArray()) return toObjectList(elm.getAsJsonArray());

        if (elm.isJsonPrimitive()) {
            JsonPrimitive primitive = elm.getAsJsonPrimitive();

            if (primitive.isBoolean()) return primitive.getAsBoolean();

            if (primitive.isNumber()) {
                try {
                    // Integral text becomes a Long and anything else falls back to Double, so "3"
                    // gives 3L and "3.5" or "1e3" give a Double.
                    return Long.parseLong(primitive.getAsString());
                } catch (NumberFormatException ex) {
                    return Double.parseDouble(primitive.getAsString());
                }
            }

            if (primitive.isString()) return primitive.getAsString();
        }

        return null;
    }

    public static JsonObject fromObjectMap(Map<String, Object> map) {
        return fromObjectMap(map, Transformers.DEFAULT, Filters.DEFAULT);
    }

    public static JsonArray fromObjectCollection(Collection<? extends Object> list) {
        return fromObjectCollection(list, Transformers.DEFAULT, Filters.DEFAULT);
    }

    public static JsonArray fromObjectArray(Object[] array) {
        return fromObjectArray(array, Transformers.DEFAULT, Filters.DEFAULT);
    }

    public static JsonElement fromObject(Object object) {
        return fromObject(object, Transformers.DEFAULT, Filters.DEFAULT);
    }

    /**
     * Filters run first, so a filtered key is dropped even if a transformer accepts it. Only the
     * first accepting transformer is used, and its result is neither filtered nor recursed. For
     * example, {"_id":1, "createdAt":Date(1000), "n":2} gives {"createdAt":1000, "n":2} with the
     * defaults.
     */
    public static JsonObject fromObjectMap(
            Map<String, Object> map,
            Collection<Transformer> transformers,
            Collection<Filter> filters) {
        JsonObject object = new JsonObject();

        for (String key : map.keySet()) {
            if (filters.stream().anyMatch((filter) -> filter.isIgnored(key))) continue;

            if (transformers.stream().anyMatch((t) -> t.accepts(key))) {
                // At least one transformer matched just above, so findFirst always finds one here.
                Optional<Transformer> maybeTransformer = transformers.stream()
                        .filter((t) -> t.accepts(key))
                        .findFirst();

                maybeTransformer.ifPresent((Transformer transformer) -> {
                    Transformation transformation = transformer.transform(key, map.get(key));
                    object.add(transformation.getKey(), transformation.getValue());
                });
            } else {
                object.add(key, fromObject(map.get(key), transformers, filters));
            }
        }

        return object;
    }

    public static JsonArray fromObjectCollection(Collection<? extends Object> list,
                                                 Collection<Transformer> transformers,
                                                 Collection<Filter> filters) {
        JsonArray array = new JsonArray();

        list.forEach((object) -> array.add(fromObject(object, transformers, filters)));

        return array;
    }

    public static JsonArray fromObjectArray(Object[] array,
                                            Collection<Transformer> transformers,
                                            Collection<Filter> filters) {
        return fromObjectCollection(Arrays.asList(array), transformers, filters);
    }

    /**
     * Null becomes JSON null and a JsonElement is kept as it is. Collections and maps recurse with
     * the same transformers and filters, and anything else must be a supported primitive.
     */
    public static JsonElement fromObject(Object object,
                                         Collection<Transformer> transformers,
                                         Collection<Filter> filters) {
        // The checks run in order: null, JsonElement, Collection, Map, then primitive. A
        // JsonElement inside a list or map is therefore kept as it is too.
        if (object == null) return JsonNull.INSTANCE;

        if (object instanceof JsonElement) return (JsonElement) object;

        final Class<?> type = object.getClass();

        if (Collection.class.isAssignableFrom(type)) {
            return fromObjectCollection((Collection<? extends Object>) object, transformers, filters);
        }

        if (Map.class.isAssignableFrom(type)) {
            return fromObjectMap((Map<String, Object>) object, transformers, filters);
        }

        // Any other type, such as a plain bean, throws from primitiveFromObject.
        return primitiveFromObject(object);
    }

    public static JsonObject toJsonObject(Object object) {
        // getAsJsonObject throws when the object serializes to anything other than a JSON object,
        // such as a String.
        return GSON.toJsonTree(object).getAsJsonObject();
    }

    public static <T> T fromJson(JsonObject object, Class<T> cls) {
        return GSON.fromJson(object, cls);
    }

    public static <T> T fromJson(JsonObject object, Type type) {
        return GSON.fromJson(object, type);
    }

    private static JsonPrimitive primitiveFromObject(Object object) {
        // Dates become epoch milliseconds and UUIDs their string form, so both survive into plain
        // JSON.
        if (object instanceof Date) {
            return new JsonPrimitive(((Date) object).getTime());
        }

        if (object instanceof String) {
            return new JsonPrimitive((String) object);
        }

        if (object instanceof Number) {
            return new JsonPrimitive((Number) object);
        }

        if (object instanceof Boolean) {
            return new JsonPrimitive((Boolean) object);
        }

        if (object instanceof Character) {
            return new JsonPrimitive((Character) object);
        }

        if (object instanceof UUID) {
            return new JsonPrimitive(object.toString());
        }

        throw new RuntimeException("Expected Json primitive, but found object of type: " + object.getClass().getCanonicalName());
    }

    public static abstract class Filters {
        /**
         * Unmodifiable, so the shared default cannot be changed by callers.
         */
        public static final Collection<Filter> DEFAULT = Collections.unmodifiableCollection(Arrays.asList(new UnderscoreFilter()));

        public static class UnderscoreFilter implements Filter {
            @Override
            public boolean isIgnored(String key) {
                return key.startsWith("_");
            }
        }
    }

    public static abstract class Transformers {
        public static final Collection<Transformer> DEFAULT = Collections.unmodifiableCollection(Arrays.asList(new DateTransformer()));

        public static class DateTransformer implements Transformer {
            /**
             * Protected, so a subclass can accept other keys.
             */
            protected Collection<String> dateKeys = Arrays.asList("createdAt", "updatedAt");

            @Override
            public Transformation transform(String key, Object value) {
                // A Date becomes its epoch milliseconds, a Long passes through as a number, and
                // null becomes JsonNull.
                if (value instanceof Date) {
                    Date date = (Date) value;

                    return new Transformation() {
                        @Override
                        public String getKey() {
                            return key;
                        }

                        @Override
                        public JsonElement getValue() {
                            return new JsonPrimitive(date.getTime());
                        }
                    };
                } else if (value instanceof Long || value == null) {
                    return new Transformation() {
                        @Override
                        public String getKey() {
                            return key;
                        }

                        @Override
                        public JsonElement getValue() {
                            return value == null ? JsonNull.INSTANCE : new JsonPrimitive((Long) value);
                        }
                    };
                }

                // value cannot be null here because null was handled above, so getClass is safe to
                // call.
                throw new RuntimeException("DateTransformer expected value to be Date, but found: " + value.getClass().getCanonicalName());
            }

            @Override
            public boolean accepts(String key) {
                return dateKeys.contains(key);
            }
        }
    }

}
