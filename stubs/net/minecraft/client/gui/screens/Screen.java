// Stand-in for Minecraft's Screen: keeps its widgets in order and hands a click to the widget under it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Host part: called by Minecraft.setScreen to lay the screen out. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // A fresh Font per layout; Minecraft reuses the client's own.
        this.font = new Font();
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, font);
        }
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Host part: the widgets, in the order they were added. */
    public List<AbstractWidget> children() {
        return List.copyOf(widgets);
    }

    /** Host part: gives the click to the first widget under it. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        // No focus or drag state is set here, unlike Minecraft.
        for (AbstractWidget widget : children()) {
            if (widget.mouseClicked(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }
}
