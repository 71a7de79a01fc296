// Stand-in for Blaze3D's RenderPipeline: a named pipeline built from snippets, with or without a depth test; nothing is drawn.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

public record RenderPipeline(String location, boolean depthTest) {
    public record Snippet(String name) {}

    public static Builder builder(Snippet... snippets) { return new Builder(); }

    public static final class Builder {
        private String location;
        private boolean depthTest = true;

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        // No depth-stencil state means no depth test.
        public Builder withDepthStencilState(Optional<?> state) {
            this.depthTest = state.isPresent();
            return this;
        }

        public RenderPipeline build() { return new RenderPipeline(location, depthTest); }
    }
}
