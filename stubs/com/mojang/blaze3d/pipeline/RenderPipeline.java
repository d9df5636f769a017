// Stand-in for Minecraft's RenderPipeline: a plain holder.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
