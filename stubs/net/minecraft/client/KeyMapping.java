// Stand-in for Minecraft's KeyMapping: the host queues presses, and consumeClick takes them one at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private int clickCount;

    /**
     * Type and category are ignored here, unlike Minecraft, which keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host part: queues one press of the key. */
    public void press() {
        clickCount++;
    }

    public String getName() {
        return name;
    }

    /** Host part: the default key code, -1 for unbound. */
    public int keyCode() {
        return keyCode;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
