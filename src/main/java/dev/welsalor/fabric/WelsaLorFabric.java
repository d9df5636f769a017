/*
 * Serves as the Fabric client entry point. It initializes the mod with the config directory and
 * registers three key mappings in a shared category. It polls those keys at the end of every
 * client tick. Rendering happens in two stages: during extraction a Frame is built from the level,
 * camera and partial tick and stored on the level render state under FRAME_KEY; after translucent
 * terrain the same frame is read back and drawn. Because of this, extraction must run before
 * drawing within a frame.
 */
package dev.welsalor.fabric;

import com.mojang.blaze3d.platform.InputConstants;

import dev.welsalor.WelsaLor;
import dev.welsalor.client.IndicatorConfigScreen;
import dev.welsalor.client.PlayerLookRenderer;
import dev.welsalor.config.IndicatorConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class WelsaLorFabric implements ClientModInitializer {
    /**
     * This key carries the extracted frame from the extraction event to the draw event through the
     * render state.
     */
    private static final RenderStateDataKey<PlayerLookRenderer.Frame> FRAME_KEY = RenderStateDataKey.create(
            () -> "welsalor:frame"
    );

    @Override
    public void onInitializeClient() {
        WelsaLor.initialize(FabricLoader.getInstance().getConfigDir());

        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("welsalor", "welsalor")
        );
        KeyMapping configKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.welsalor.open_config",
                InputConstants.Type.KEYSYM,
                71,
                category
        ));
        KeyMapping toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.welsalor.toggle",
                InputConstants.Type.KEYSYM,
                -1,
                category
        ));
        KeyMapping fovMirrorKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.welsalor.toggle_fov_mirror",
                InputConstants.Type.KEYSYM,
                -1,
                category
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each while loop drains every click queued since the last tick, so two presses of a
            // toggle within one tick cancel out. The config screen receives the current screen as
            // its parent.
            while (configKey.consumeClick()) {
                client.setScreen(new IndicatorConfigScreen(client.screen));
            }
            while (toggleKey.consumeClick()) {
                IndicatorConfig config = IndicatorConfig.get();
                config.enabled = !config.enabled;
                // Every toggle is saved at once, and saving also normalizes the other settings.
                IndicatorConfig.save();
            }
            while (fovMirrorKey.consumeClick()) {
                IndicatorConfig config = IndicatorConfig.get();
                config.fovMirror = !config.fovMirror;
                IndicatorConfig.save();
            }
        });

        // World and camera data are captured here at extraction time and kept on the render state
        // instead of being read during drawing.
        LevelRenderEvents.END_EXTRACTION.register(context -> ((FabricRenderState) context.levelState()).setData(
                FRAME_KEY,
                PlayerLookRenderer.extract(
                        context.level(),
                        context.camera(),
                        context.deltaTracker().getGameTimeDeltaPartialTick(false)
                )
        ));

        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(context -> {
            PlayerLookRenderer.Frame frame = ((FabricRenderState) context.levelState()).getData(FRAME_KEY);
            PlayerLookRenderer.draw(frame, context.poseStack(), context.bufferSource());
        });
    }
}
