/*
 * Tests IndicatorConfig's loading on hand-written files. Each test writes JSON into its own temp
 * directory and points the config at it with initialize. It then checks the loaded values through
 * get() and what the file holds afterwards.
 */
package dev.welsalor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that loading rests on: migration, fallbacks and normalizing. */
class IndicatorConfigTest {
    /**
     * An instance field, so each test gets a fresh directory and file.
     */
    @TempDir
    Path directory;

    private Path write(String json) throws Exception {
        Path path = directory.resolve("welsalor.json");
        Files.writeString(path, json);
        // Loads the file at once; later save() calls write back to this same path.
        IndicatorConfig.initialize(path);
        return path;
    }

    private static JsonObject read(Path path) throws Exception {
        return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
    }

    @Test
    void unversionedLegacyFileIsMigratedAndRewritten() throws Exception {
        // A file without configVersion is migrated. The legacy showGazeLine false is not kept, and
        // the aim beam length gives way to the default 16. Thickness 3.3 snaps to 3.5 and opacity
        // 127.6 to 128. The file is rewritten at version 7, with the new tint field at its default
        // of 48.
        Path path = write("{\"showGazeLine\": false, \"showAimBeam\": true, \"aimBeamLength\": 64,"
                + " \"beamThickness\": 3.3, \"opacity\": 127.6, \"stopBeamAtBlocks\": false}");
        IndicatorConfig config = IndicatorConfig.get();
        assertTrue(config.showGazeLine);
        assertEquals(16.0, config.gazeLineLength);
        assertEquals(3.5, config.gazeLineThickness);
        assertEquals(128, config.coneOpacity);
        JsonObject file = read(path);
        assertEquals(7, file.get("configVersion").getAsInt());
        assertEquals(128, file.get("arrowOpacity").getAsInt());
        assertEquals(false, file.get("stopGazeLineAtBlocks").getAsBoolean());
        assertEquals(48, file.get("fovMirrorTintOpacity").getAsInt());
    }

    @Test
    void fileThatIsNotAnObjectFallsBackAndStaysUntouched() throws Exception {
        // The file is not a JSON object, so defaults are used and the file is left as written.
        Path path = write("[1, 2]");
        assertEquals(16.0, IndicatorConfig.get().gazeLineLength);
        assertEquals("[1, 2]", Files.readString(path));
    }

    @Test
    void unknownEnumNamesFallBackToDefaults() throws Exception {
        // Each unknown enum name falls back on its own; the valid enabled false beside them is
        // still read.
        write("{\"configVersion\": 7, \"selfDisplayMode\": \"SOMETIMES\", \"serverSafetyMode\": \"MAYBE\", \"enabled\": false}");
        IndicatorConfig config = IndicatorConfig.get();
        assertEquals(IndicatorConfig.SelfDisplayMode.NEVER, config.selfDisplayMode);
        assertEquals(IndicatorConfig.ServerSafetyMode.NEVER_DISABLE, config.serverSafetyMode);
        assertEquals(false, config.enabled);
    }

    @Test
    void outOfRangeValuesAreClampedAndQuantizedWhenSaved() throws Exception {
        String stored = "{\"configVersion\": 7, \"gazeLineLength\": 17, \"playerRenderDistance\": 1000,"
                + " \"coneThickness\": 2.3, \"gazeLineOpacity\": 3, \"fovMirrorTintOpacity\": -5}";
        Path path = write(stored);
        // A current-version file is not rewritten on load, even when its values are out of range.
        assertEquals(stored, Files.readString(path));
        // Saving applies the limits: 17 rounds to 18, 1000 clamps to 256, 2.3 snaps to 2.5,
        // opacity 3 rises to 32 and tint -5 rises to 0.
        IndicatorConfig.save();
        JsonObject file = read(path);
        assertEquals(18.0, file.get("gazeLineLength").getAsDouble());
        assertEquals(256.0, file.get("playerRenderDistance").getAsDouble());
        assertEquals(2.5, file.get("coneThickness").getAsDouble());
        assertEquals(32, file.get("gazeLineOpacity").getAsInt());
        assertEquals(0, file.get("fovMirrorTintOpacity").getAsInt());
    }
}
