// Stand-in for Fabric API's KeyMappingHelper: keeps the registered key mappings so the host can press one by name.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /**
     * This keeps duplicates, which Fabric API refuses.
     */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }

    /** Host part: the registered mappings, in order. */
    public static List<KeyMapping> keyMappings() {
        return KEY_MAPPINGS;
    }
}
