/*
 * Counts how many times in a row the same value has been added: adding A, A, B gives counts 1, 2,
 * then 1.
 */
package com.velvenia.utils;

import java.util.Objects;

public class ConsecutiveObjectCounter {

    private Object last;
    private long count;

    public ConsecutiveObjectCounter() {
        reset();
    }

    /**
     * A fresh Object equals no value a caller can pass, so the next add, even of null, starts a
     * new run at 1.
     */
    public void reset() {
        this.last = new Object();
        this.count = 0L;
    }

    public void add(Object object) {
        if (!Objects.equals(this.last, object)) {
            this.last = object;
            count = 0L;
        }
        count++;
    }

    public long getCount() {
        return count;
    }
}
