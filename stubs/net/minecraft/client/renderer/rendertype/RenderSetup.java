// Stand-in for Minecraft's RenderSetup and its builder: plain holders.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderSetup {
    public static Builder builder(RenderPipeline pipeline) {
        // All settings are dropped here, unlike Minecraft, which keeps them.
        return new Builder();
    }

    public static final class Builder {
        public Builder setLayeringTransform(LayeringTransform transform) {
            return this;
        }

        public Builder setOutputTarget(OutputTarget target) {
            return this;
        }

        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup();
        }
    }
}
