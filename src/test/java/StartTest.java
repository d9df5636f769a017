/*
 * Checks what the client entrypoint leaves behind when Example.start runs it once for the class: a
 * config file of defaults under the temp game directory and three registered key mappings. The
 * toggle and screen tests go through Example.act, which presses a mapping and fires one
 * end-of-tick event. They then read the file straight back to see that each change was saved.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welsalor.client.IndicatorConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's start through fabric.mod.json's client entrypoint, and its three keys. */
class StartTest {
    @TempDir
    static Path gameDirectory;

    @BeforeAll
    static void start() throws Exception {
        Example.start(gameDirectory);
    }

    private static JsonObject configFile() throws Exception {
        return JsonParser.parseString(Files.readString(gameDirectory.resolve("config/welsalor.json"))).getAsJsonObject();
    }

    @Test
    void startWritesDefaultsAndRegistersKeys() throws Exception {
        JsonObject config = configFile();
        // A freshly written file carries version 7.
        assertEquals(7, config.get("configVersion").getAsInt());
        assertTrue(config.get("enabled").getAsBoolean());
        assertEquals(16.0, config.get("gazeLineLength").getAsDouble());
        List<KeyMapping> keys = KeyMappingHelper.keyMappings();
        assertEquals(List.of("key.welsalor.open_config", "key.welsalor.toggle", "key.welsalor.toggle_fov_mirror"),
                keys.stream().map(KeyMapping::getName).toList());
        // 71 is GLFW's key code for G, the open-config key; -1 leaves both toggles unbound.
        assertEquals(List.of(71, -1, -1), keys.stream().map(KeyMapping::keyCode).toList());
    }

    @Test
    void toggleKeysFlipAndSave() throws Exception {
        // Reads the current value rather than assuming the default, since nothing resets the
        // config between these tests.
        boolean enabled = configFile().get("enabled").getAsBoolean();
        // The toggle writes the file at once, with no screen or Done involved.
        Example.act("key.welsalor.toggle");
        assertEquals(!enabled, configFile().get("enabled").getAsBoolean());
        boolean fovMirror = configFile().get("fovMirror").getAsBoolean();
        Example.act("key.welsalor.toggle_fov_mirror");
        assertEquals(!fovMirror, configFile().get("fovMirror").getAsBoolean());
    }

    @Test
    void configKeyOpensScreenOverTheOpenOne() throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        Screen previous = new Screen(Component.literal("Previous")) {
        };
        // The screen the key opens must keep this one as its parent.
        minecraft.setScreen(previous);
        Example.act("key.welsalor.open_config");
        assertInstanceOf(IndicatorConfigScreen.class, minecraft.screen);
        Example.act("click:Done");
        assertSame(previous, minecraft.screen);
    }
}
