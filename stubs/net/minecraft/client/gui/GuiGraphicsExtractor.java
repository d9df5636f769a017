// Stand-in for Minecraft's GuiGraphicsExtractor: keeps each text drawn, with its colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** Host part: what was drawn, in order. */
    public final List<Text> texts = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        texts.add(new Text(text.getString(), argb));
    }

    public record Text(String text, int argb) {
    }
}
