// Stand-in for Fabric API's LevelRenderEvents: the host fires END_EXTRACTION, then AFTER_TRANSLUCENT_TERRAIN, each frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;

public final class LevelRenderEvents {
    /**
     * Fabric API gives each event its own listener interface; this stub types both as Consumer, so
     * listeners implement accept.
     */
    public static final Event<Consumer<ExtractionContext>> END_EXTRACTION = Event.create();
    public static final Event<Consumer<DrawContext>> AFTER_TRANSLUCENT_TERRAIN = Event.create();

    private LevelRenderEvents() {
    }

    public record ExtractionContext(ClientLevel level, Camera camera, DeltaTracker deltaTracker, LevelRenderState levelState) {
    }

    public record DrawContext(LevelRenderState levelState, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource) {
    }
}
