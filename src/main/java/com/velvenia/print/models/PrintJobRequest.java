/*
 * Bundles what one print job submission needs: a name, settings, the media to print and a
 * username. Both the request and its nested Settings are built through fluent builders whose
 * setters return the builder itself. build copies the current values into public final fields
 * without validation. Any field never set stays null, except totalPages, which starts at zero,
 * copies, which default to 1, and duplex, which defaults to DUPLEX_NONE.
 */
package com.velvenia.print.models;

public class PrintJobRequest {
    public final String name;
    public final Settings settings;
    public final Media media;
    public final String username;

    /**
     * Copies the builder's references, so later setter calls on the builder do not change this
     * request.
     */
    private PrintJobRequest(Builder builder) {
        this.name = builder.name;
        this.settings = builder.settings;
        this.username = builder.username;
        this.media = builder.media;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private Settings settings;
        private Media media;
        private String username;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withMedia(Media media) {
            this.media = media;
            return this;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        /**
         * The builder can be reused: each call makes a new request from the values set so far.
         */
        public PrintJobRequest build() {
            return new PrintJobRequest(this);
        }
    }

    /**
     * Print options for one job, held in final fields set once from the builder.
     */
    public static class Settings {
        public final int numberOfCopies;
        public final MediaSize mediaSize;
        public final Duplex duplex;
        public final Color color;
        public final int totalPages;
        public final Margins margins;
        public final Scaling scaling;

        private Settings(Builder builder) {
            this.numberOfCopies = builder.numberOfCopies;
            this.mediaSize = builder.mediaSize;
            this.duplex = builder.duplex;
            this.color = builder.color;
            this.totalPages = builder.totalPages;
            this.margins = builder.margins;
            this.scaling = builder.scaling;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Defaults to one copy when withCopies is never called.
             */
            private int numberOfCopies = 1;
            private MediaSize mediaSize;
            /**
             * Single-sided unless withDuplex is called. Colour, media size, margins and scaling
             * have no default and stay null, and totalPages starts at 0.
             */
            private Duplex duplex = Duplex.DUPLEX_NONE;
            private Color color;
            private int totalPages;
            private Margins margins;
            private Scaling scaling;

            public Builder withCopies(int numberOfCopies) {
                this.numberOfCopies = numberOfCopies;
                return this;
            }

            public Builder withMediaSize(MediaSize mediaSize) {
                this.mediaSize = mediaSize;
                return this;
            }

            public Builder withDuplex(Duplex duplex) {
                this.duplex = duplex;
                return this;
            }

            public Builder withColor(Color color) {
                this.color = color;
                return this;
            }

            public Builder withTotalPages(int totalPages) {
                this.totalPages = totalPages;
                return this;
            }

            public Builder withMargins(Margins margins) {
                this.margins = margins;
                return this;
            }

            public Builder withScaling(Scaling scaling) {
                this.scaling = scaling;
                return this;
            }

            /**
             * Each call creates a new Settings from the builder's current values.
             */
            public Settings build() {
                return new Settings(this);
            }
        }
    }
}
