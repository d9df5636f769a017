// Stand-in for Minecraft's RenderPipelines: plain holders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline LINES_TRANSLUCENT = new RenderPipeline();
    public static final RenderPipeline DEBUG_QUADS = new RenderPipeline();

    private RenderPipelines() {
    }
}
