/*
 * Optional helpers whose lambdas may throw checked exceptions. The exception type E is inferred
 * from the lambda and propagates to the caller as thrown.
 */
package com.velvenia.utils;

import java.util.Optional;
import java.util.function.Function;

public class OptionalUtils {

    public static <T, R, E extends Throwable> Optional<R> mapThrowing(Optional<T> optional, ThrowingFunction<T, R, E> mapper) throws E {
        if (optional.isEmpty()) {
            return Optional.empty();
        }
        // Unlike Optional.map, a null result from the mapper throws NullPointerException instead
        // of yielding empty.
        return Optional.of(mapper.apply(optional.orElseThrow()));
    }

    public static <T, E extends Throwable> T orElseGetThrowing(Optional<T> optional, ThrowingSupplier<T, E> other) throws E {
        if (optional.isPresent()) {
            return optional.orElseThrow();
        }
        // The supplier is called only when the optional is empty.
        return other.get();
    }

    /**
     * Builds the exception from the present value and throws it; an empty optional does nothing.
     */
    public static <T, E extends Throwable> void throwIfPresent(Optional<T> optional, Function<T, E> exceptionMapper) throws E {
        if (optional.isPresent()) {
            throw exceptionMapper.apply(optional.orElseThrow());
        }
    }

    /**
     * Exactly one of action or emptyAction runs.
     */
    public static <T, E extends Throwable> void ifPresentOrElseThrowing(Optional<T> optional, ThrowingConsumer<T, E> action, ThrowingRunnable<E> emptyAction) throws E {
        if (optional.isPresent()) {
            action.accept(optional.orElseThrow());
        } else {
            emptyAction.run();
        }
    }

    /**
     * Counterparts of the java.util.function types whose methods may throw E.
     */
    @FunctionalInterface
    public interface ThrowingFunction<T, R, E extends Throwable> {
        R apply(T input) throws E;
    }

    @FunctionalInterface
    public interface ThrowingSupplier<T, E extends Throwable> {
        T get() throws E;
    }

    @FunctionalInterface
    public interface ThrowingConsumer<T, E extends Throwable> {
        void accept(T t) throws E;
    }

    @FunctionalInterface
    public interface ThrowingRunnable<E extends Throwable> {
        void run() throws E;
    }
}
