// Stand-in for Minecraft's OutputTarget: a plain holder.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.function.Supplier;

public record OutputTarget(String name, Supplier<RenderTarget> target) {
}
