// Stand-in for Minecraft's AbstractWidget: a labelled box that draws its label and takes clicks while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Host part: the label, white while active and grey while not. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.centeredText(font, message, x + width / 2, y + height / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Host part: a click at the given point, taken when active and inside the box. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        // Any mouse button counts here; Minecraft also checks visibility and button.
        if (!active || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) {
            return false;
        }
        onClick(mouseX);
        return true;
    }

    /** Host part: the point at the given fraction along the widget, at half its height. */
    public double[] pointAt(double fraction) {
        return new double[] {x + fraction * (width - 1), y + height / 2.0};
    }

    protected abstract void onClick(double mouseX);
}
