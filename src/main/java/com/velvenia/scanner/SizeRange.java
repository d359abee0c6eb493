/*
 * An integer range from from to to, checked on creation and returned as an anonymous instance.
 */
package com.velvenia.scanner;

public interface SizeRange {

    int from();

    int to();

    static SizeRange of(int from, int to) {
        // Requires 0 <= from <= to, so of(0, 0) passes and of(5, 3) throws.
        if (from < 0 || from > to) {
            throw new IllegalArgumentException(String.format("0 <= from <= to not satisfied: [%s-%s]", from, to));
        }
        return new SizeRange() {
            @Override
            public int from() {
                return from;
            }

            @Override
            public int to() {
                return to;
            }
        };
    }
}
