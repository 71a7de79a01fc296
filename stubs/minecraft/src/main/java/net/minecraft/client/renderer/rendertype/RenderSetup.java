// Stand-in for Minecraft's RenderSetup: a pipeline with its layering transform and output target.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline, LayeringTransform layeringTransform, OutputTarget outputTarget) {
    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private LayeringTransform layeringTransform;
        private OutputTarget outputTarget;

        private Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public Builder setLayeringTransform(LayeringTransform layeringTransform) {
            this.layeringTransform = layeringTransform;
            return this;
        }

        public Builder setOutputTarget(OutputTarget outputTarget) {
            this.outputTarget = outputTarget;
            return this;
        }

        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, layeringTransform, outputTarget); }
    }
}
