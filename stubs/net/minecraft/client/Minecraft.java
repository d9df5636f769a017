// Stand-in for the Minecraft game client: the host sets the player, the F3 overlay and single or multiplayer.
package net.minecraft.client;

import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public AbstractClientPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    public boolean singleplayer = true;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Lays the new screen out at a GUI size of 427 x 240, so its init() runs; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        // The old screen's removed() is never called here, unlike Minecraft.
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }
}
