/*
 * Maps an Optional with a function that may throw a checked exception, passing that exception to
 * the caller.
 */
package com.velvenia.http.util;

import java.util.Optional;

public class OptionalUtils {
    public static <T, R, E extends Exception> Optional<R> mapThrowing(
            Optional<T> optional,
            ThrowingFunction<T, R, E> f
    ) throws E {
        if (optional.isEmpty()) return Optional.empty();

        return Optional.of(f.apply(optional.orElseThrow()));
    }
}
