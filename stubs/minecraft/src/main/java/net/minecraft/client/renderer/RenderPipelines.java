// Stand-in for Minecraft's RenderPipelines: the pipeline snippet for lines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet LINES_SNIPPET = new RenderPipeline.Snippet("lines");

    private RenderPipelines() {}
}
