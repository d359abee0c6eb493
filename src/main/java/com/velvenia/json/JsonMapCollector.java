/*
 * Gathers a stream of arbitrary items into one JsonObject. The two mappers given at construction
 * turn each item into a member name and a value, and the accumulator adds one member per item. For
 * parallel streams, the combiner folds the right partial object into the left.
 */
package com.velvenia.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects elements into a JsonObject; a later element with the same key replaces an earlier one.
 */
public class JsonMapCollector<T> implements Collector<T, JsonObject, JsonObject> {
    private final Function<? super T, ? extends String> keyMapper;
    private final Function<? super T, ? extends JsonElement> valueMapper;

    public JsonMapCollector(Function<? super T, ? extends String> keyMapper, Function<? super T, ? extends JsonElement> valueMapper) {
        this.keyMapper = keyMapper;
        this.valueMapper = valueMapper;
    }

    @Override
    public Supplier<JsonObject> supplier() {
        return JsonObject::new;
    }

    @Override
    public BiConsumer<JsonObject, T> accumulator() {
        // JsonObject.add replaces a member of the same name, so items with key "a" and values 1
        // then 2 end as {"a":2}, and a null value is stored as JSON null.
        return (object, element) -> object.add(keyMapper.apply(element), valueMapper.apply(element));
    }

    @Override
    public BinaryOperator<JsonObject> combiner() {
        return (left, right) -> {
            // Copying right's entries over left's lets the later chunk win on a duplicated key,
            // which gives the same result as the sequential order.
            right.entrySet().forEach(entry -> left.add(entry.getKey(), entry.getValue()));
            return left;
        };
    }

    @Override
    public Function<JsonObject, JsonObject> finisher() {
        return Function.identity();
    }

    @Override
    public Set<Characteristics> characteristics() {
        return Set.of(Characteristics.IDENTITY_FINISH);
    }
}
