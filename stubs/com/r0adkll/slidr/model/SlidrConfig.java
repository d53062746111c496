/*
 * Stand-in for slidr's com.r0adkll.slidr.model.SlidrConfig: holds the edge settings given to its
 * builder.
 */
package com.r0adkll.slidr.model;

public class SlidrConfig {
    /**
     * Stored only, since no code here reads them, whereas slidr uses them to shape the swipe edge.
     */
    private final boolean edge;
    private final float edgeSize;

    private SlidrConfig(Builder builder) {
        edge = builder.edge;
        edgeSize = builder.edgeSize;
    }

    public static class Builder {
        private boolean edge;
        private float edgeSize;

        public Builder edge(boolean edge) {
            this.edge = edge;
            return this;
        }

        public Builder edgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
