/*
 * Represents a paper size whose width and height are stored as integer microns, whatever unit the
 * builder was given. Callers choose a Scale both when building and when reading. Scale converts
 * through the ratio of units per millimetre and rounds, so reading in a coarser unit can round.
 * Equality, hashing and toString all use the stored micron values.
 */
package com.velvenia.print.models;

import java.util.Objects;

public final class MediaSize {

    public enum Scale {
        MICRONS(1000),
        CENTI_MILLI_METRES(100),
        DECI_MILLI_METRES(10),
        MILLI_METRES(1);

        private final int unitsPerMilliMetre;

        Scale(int unitsPerMilliMetre) {
            this.unitsPerMilliMetre = unitsPerMilliMetre;
        }

        int to(Scale scale, int n) {
            // Example: MILLI_METRES.to(MICRONS, 210) uses a factor of 1000/1 and yields 210000.
            final double scalingFactor = (double) scale.unitsPerMilliMetre / this.unitsPerMilliMetre;
            return (int) Math.round(n * scalingFactor);
        }

        int from(Scale scale, int n) {
            final double scalingFactor = (double) scale.unitsPerMilliMetre / this.unitsPerMilliMetre;
            // Converts a value given in the argument scale into this unit.
            // MILLI_METRES.from(MICRONS, 210500) divides by 1000, giving 210.5, which Math.round
            // turns into 211.
            return (int) Math.round(n / scalingFactor);
        }
    }

    private static final Scale BASE_SCALE = Scale.MICRONS;

    /**
     * Built in millimetres and stored as 210000 by 297000 microns.
     */
    public static final MediaSize A4 = MediaSize.from(Scale.MILLI_METRES)
            .width(210)
            .height(297)
            .build();

    private final int width;
    private final int height;

    private MediaSize(Builder builder) {
        this.width = builder.scale.to(BASE_SCALE, builder.width);
        this.height = builder.scale.to(BASE_SCALE, builder.height);
    }

    public static Builder from(Scale scale) {
        return new Builder(scale);
    }

    public int getWidth(Scale scale) {
        return scale.from(BASE_SCALE, this.width);
    }

    public int getHeight(Scale scale) {
        return scale.from(BASE_SCALE, this.height);
    }

    @Override
    public String toString() {
        return String.format("MediaSize[%dx%d %s]", this.width, this.height, BASE_SCALE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MediaSize mediaSize = (MediaSize) o;
        return this.width == mediaSize.width && this.height == mediaSize.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.width, this.height);
    }

    public static final class Builder {
        private final Scale scale;
        private int width;
        private int height;

        private Builder(Scale scale) {
            this.scale = scale;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public MediaSize build() {
            return new MediaSize(this);
        }
    }
}
