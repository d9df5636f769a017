// Stand-in for Minecraft's LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class LevelRenderer {
    private final RenderTarget translucentTarget = new RenderTarget();

    public RenderTarget getTranslucentTarget() {
        // Never null here; Minecraft gives null without Fabulous graphics.
        return translucentTarget;
    }
}
