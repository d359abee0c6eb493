/*
 * A horizontal and vertical scan resolution pair, built through the of factories as anonymous
 * instances that cannot be changed.
 */
package com.velvenia.scanner;

public interface Resolution {

    int xResolution();

    int yResolution();

    /**
     * One value serves both axes, so of(300) gives 300 by 300.
     */
    static Resolution of(int dpi) {
        return of(dpi, dpi);
    }

    static Resolution of(int x, int y) {
        // Negative values are rejected, while zero passes.
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException(
                    String.format("x and y must be greater than 0 but got [x=%s, y=%s]", x, y)
            );
        }
        return new Resolution() {
            @Override
            public int xResolution() {
                return x;
            }

            @Override
            public int yResolution() {
                return y;
            }
        };
    }
}
