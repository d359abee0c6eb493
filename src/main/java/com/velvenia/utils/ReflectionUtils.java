package com.velvenia.utils;

import java.util.Optional;

public final class ReflectionUtils {
    private ReflectionUtils() {
        throw new UnsupportedOperationException("Can't instantiate ReflectionUtils");
    }

    /**
     * Empty when the class or field is missing, not an int, or not accessible.
     */
    public static Optional<Integer> readStaticInt(String className, String fieldName) {
        try {
            var field = Class.forName(className).getDeclaredField(fieldName);
            // Allows reading private fields. If module rules refuse access, the RuntimeException
            // lands in the catch.
            field.setAccessible(true);
            // A null target works only for static fields. An instance field throws
            // NullPointerException, which is caught below.
            return Optional.of(field.getInt(null));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
