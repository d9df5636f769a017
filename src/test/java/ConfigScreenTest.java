/*
 * Drives the mod's settings screen through the Example host. Before each test the config is reset,
 * a placeholder screen is opened and the open-config key is pressed, and the tests expect an
 * IndicatorConfigScreen on top after that. Tests then click widgets by label prefix and switch
 * between the Display & Safety and Sizing pages by clicking their tab buttons. They check labels,
 * the active flags of dependent controls and the JSON file in the game directory's config folder.
 * The config and the Minecraft instance are static, so every test relies on the reset and screen
 * swap done before it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welsalor.client.IndicatorConfigScreen;
import dev.welsalor.config.IndicatorConfig;
import dev.welsalor.fabric.WelsaLorModMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two-page settings screen, opened by the G key or Mod Menu, on the stand-in host. */
class ConfigScreenTest {
    /**
     * Static, so start() runs once for the class and every test shares one game directory; the
     * config file there outlives each test.
     */
    @TempDir
    static Path gameDirectory;
    /**
     * The host's single Minecraft instance, which the other test classes also use.
     */
    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * An empty anonymous screen; the tests compare it by identity with assertSame to show that
     * Done returns to the parent.
     */
    private final Screen previous = new Screen(Component.literal("Previous")) {
    };

    @BeforeAll
    static void start() throws Exception {
        // Runs the client entrypoint once, which registers the key mappings that act() looks up by
        // name; without it the key press in openOverPrevious throws IllegalArgumentException.
        Example.start(gameDirectory);
    }

    @BeforeEach
    void openOverPrevious() throws Exception {
        // Puts the static config back to defaults, so clicks from an earlier test do not change
        // which controls start active.
        IndicatorConfig.reset();
        // Opening this first makes it the screen the settings screen opens over and later returns
        // to.
        minecraft.setScreen(previous);
        Example.act("key.welsalor.open_config");
    }

    private static JsonObject configFile() throws Exception {
        return JsonParser.parseString(Files.readString(gameDirectory.resolve("config/welsalor.json"))).getAsJsonObject();
    }

    private static List<Boolean> active(String... labels) {
        // Each label picks the first widget on the open page whose text starts with it, so a label
        // that is absent from the current page throws; the list keeps the labels' order.
        return List.of(labels).stream().map(label -> Example.widget(label).active).toList();
    }

    @Test
    void keyOpensScreenWhoseChangesAreSavedOnDone() throws Exception {
        assertInstanceOf(IndicatorConfigScreen.class, minecraft.screen);
        Example.act("click:Show spectators");
        assertEquals("Show spectators: ON", Example.widget("Show spectators").getMessage().getString());
        Example.act("click:Sizing");
        // Fraction 1 clicks the right end of the track, which shows 45°; the cone angle slider
        // lives on the Sizing page.
        Example.act("click:Cone angle@1");
        assertEquals("Cone angle: 45°", Example.widget("Cone angle").getMessage().getString());
        // The file still holds false because edits stay in memory until Done saves them.
        assertFalse(configFile().get("showSpectators").getAsBoolean());
        Example.act("click:Done");
        // Done both restores the parent screen and writes the file.
        assertSame(previous, minecraft.screen);
        assertTrue(configFile().get("showSpectators").getAsBoolean());
        assertEquals(45.0, configFile().get("coneAngleDegrees").getAsDouble());
    }

    @Test
    void modMenuFactoryOpensScreenOverParent() throws Exception {
        // Builds the screen straight from the Mod Menu entrypoint class, with previous as parent,
        // replacing the screen the key opened.
        minecraft.setScreen(new WelsaLorModMenu().getModConfigScreenFactory().create(previous));
        Example.act("click:Done");
        assertSame(previous, minecraft.screen);
    }

    @Test
    void dependentControlsFollowGazeLineAndFovMirror() throws Exception {
        // With default settings the Display & Safety tab is inactive because it is the page shown;
        // the arrowhead and cone toggles are active because the gaze line is on.
        assertEquals(List.of(false, true, true, true), active("Display & Safety", "Sizing", "Arrowhead", "Gaze cone"));
        Example.act("click:Gaze line");
        Example.act("click:FOV Mirror");
        // Turning the gaze line off disables its arrowhead and block-stop toggles; turning FOV
        // Mirror on disables the cone toggle, since the mirror replaces the cone.
        assertEquals(List.of(false, false, false), active("Arrowhead", "Stop line at blocks", "Gaze cone"));
        Example.act("click:Sizing");
        // On the Sizing page, with the gaze line off, its length, thickness and both opacity
        // sliders are disabled.
        assertEquals(List.of(true, false, false, false, false, false), active("Display & Safety", "Sizing",
                "Gaze length", "Line thickness", "Line opacity", "Arrow opacity"));
        // The projection sliders serve the mirror, the cone angle only the cone.
        assertEquals(List.of(true, true, true, false, true), active("Projection opacity", "Projection distance",
                "Projection thickness", "Cone angle", "Mirror tint"));
        // Turns the mirror off, the cone off (it is on by default) and the gaze line back on. The
        // line sliders return, while projection distance, cone angle and mirror tint go inactive
        // with neither mirror nor cone on.
        Example.act("click:Display");
        Example.act("click:FOV Mirror");
        Example.act("click:Gaze cone");
        Example.act("click:Gaze line");
        Example.act("click:Sizing");
        assertEquals(List.of(true, true, false, false, false), active("Gaze length", "Arrow opacity",
                "Projection distance", "Cone angle", "Mirror tint"));
    }

    @Test
    void slidersSnapToStepAndRange() throws Exception {
        Example.act("click:Sizing");
        // Gaze length snaps to its step: a click at 0.37 of the track gives 48 blocks, stored in
        // the live config before any save.
        Example.act("click:Gaze length@0.37");
        assertEquals(48.0, IndicatorConfig.get().gazeLineLength);
        assertEquals("Gaze length: 48 blocks", Example.widget("Gaze length").getMessage().getString());
        Example.act("click:Line thickness@0.3");
        assertEquals("Line thickness: 3 px", Example.widget("Line thickness").getMessage().getString());
        // The left end gives 13%, so the arrow opacity track stops above zero.
        Example.act("click:Arrow opacity@0");
        assertEquals("Arrow opacity: 13%", Example.widget("Arrow opacity").getMessage().getString());
        Example.act("click:Display");
        // Self is a slider over the display modes; fraction 0.7 lands on THIRD_PERSON, labelled F5
        // only.
        Example.act("click:Self@0.7");
        assertEquals(IndicatorConfig.SelfDisplayMode.THIRD_PERSON, IndicatorConfig.get().selfDisplayMode);
        assertEquals("Self: F5 only", Example.widget("Self").getMessage().getString());
        // A stored value out of range shows at the nearer end of the track.
        IndicatorConfig.get().playerRenderDistance = 1000;
        // Switching to Sizing after writing the field lets the Player range slider read 1000 from
        // the live config, and it shows its top end of 256.
        Example.act("click:Sizing");
        assertEquals("Player range: 256 blocks", Example.widget("Player range").getMessage().getString());
    }

    @Test
    void resetDefaultsSavesAndRebuildsControls() throws Exception {
        // Enabled starts on, so this click turns it off before the reset.
        Example.act("click:Enabled");
        Example.act("click:Sizing");
        Example.act("click:Gaze length@1");
        // Reset defaults writes the file at once, without Done, and the Gaze length slider shows
        // the default 16.
        Example.act("click:Reset defaults");
        assertEquals("Gaze length: 16 blocks", Example.widget("Gaze length").getMessage().getString());
        assertTrue(configFile().get("enabled").getAsBoolean());
        assertEquals(16.0, configFile().get("gazeLineLength").getAsDouble());
        // After the reset the sliders still edit the live config: the top end sets 128.
        Example.act("click:Gaze length@1");
        assertEquals(128.0, IndicatorConfig.get().gazeLineLength);
    }
}
