// Stand-in for Minecraft's RenderTarget: nothing is drawn into it here.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
