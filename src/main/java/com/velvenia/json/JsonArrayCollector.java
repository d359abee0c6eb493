/*
 * Gathers a stream of Gson elements into one JsonArray through collect(). The supplier makes an
 * empty array and the accumulator appends each element. For parallel streams, the combiner appends
 * the right partial array to the left one.
 */
package com.velvenia.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects elements into a JsonArray in encounter order.
 */
public class JsonArrayCollector implements Collector<JsonElement, JsonArray, JsonArray> {
    @Override
    public Supplier<JsonArray> supplier() {
        return JsonArray::new;
    }

    @Override
    public BiConsumer<JsonArray, JsonElement> accumulator() {
        return JsonArray::add;
    }

    @Override
    public BinaryOperator<JsonArray> combiner() {
        return (left, right) -> {
            // Putting right's elements after left's keeps encounter order across parallel chunks,
            // and left is reused as the result.
            left.addAll(right);
            return left;
        };
    }

    @Override
    public Function<JsonArray, JsonArray> finisher() {
        return Function.identity();
    }

    @Override
    public Set<Characteristics> characteristics() {
        return Set.of(Characteristics.IDENTITY_FINISH);
    }
}
