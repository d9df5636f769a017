// Stand-in for Minecraft's DebugScreenOverlay (F3): the host sets whether it is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }
}
