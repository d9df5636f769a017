/*
 * Keeps the mod's settings in one shared instance and stores them as pretty-printed JSON through
 * Gson. initialize records the file path and loads it. A missing file is replaced by defaults that
 * are written straight away. A read or parse failure falls back to defaults in memory without
 * touching the file. Files saved by older versions are upgraded by reading their legacy keys from
 * the raw JSON tree, and then every value is clamped into range. Callers change the public fields
 * of the object returned by get() and then call save, which normalizes the values again before
 * writing.
 */
package dev.welsalor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class IndicatorConfig {
    /**
     * New configs are written with this version, and any file stored with a lower version is
     * upgraded by migrateIfNeeded and then rewritten.
     */
    private static final int CURRENT_CONFIG_VERSION = 7;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until initialize runs. While it is null, save does nothing and load only resets
     * to defaults.
     */
    private static Path configPath;
    /**
     * Starts out as a default object, so get() returns usable values even before initialize has
     * run.
     */
    private static IndicatorConfig instance = new IndicatorConfig();

    /**
     * Gson overwrites this only when the file has a configVersion key; load treats a file without
     * it as version 1.
     */
    public int configVersion = CURRENT_CONFIG_VERSION;
    public boolean enabled = true;
    public boolean showGazeLine = true;
    public boolean showArrow = true;
    public boolean showCone = true;
    public boolean fovMirror = false;
    public boolean stopGazeLineAtBlocks = true;
    public boolean showSpectators = false;
    public boolean showInvisiblePlayers = false;
    public SelfDisplayMode selfDisplayMode = SelfDisplayMode.NEVER;
    public ServerSafetyMode serverSafetyMode = ServerSafetyMode.NEVER_DISABLE;
    public double playerRenderDistance = 96.0;
    public double gazeLineLength = 16.0;
    public double coneLength = 2.5;
    public double coneAngleDegrees = 12.0;
    public double coneThickness = 2.0;
    public double gazeLineThickness = 2.0;
    public int gazeLineOpacity = 210;
    public int arrowOpacity = 210;
    public int coneOpacity = 210;
    public int fovMirrorTintOpacity = 48;
    public int gazeColor = 0x55FFFF;
    public int coneColor = 0xFFD34E;

    public static IndicatorConfig get() {
        return instance;
    }

    public static void initialize(Path path) {
        configPath = path;
        load();
    }

    public static void load() {
        // When no file exists there is nothing to migrate, so defaults are written out and the
        // file exists from then on.
        if (configPath == null || !Files.isRegularFile(configPath)) {
            instance = new IndicatorConfig();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            // The file is parsed once as a tree so that migration can still read keys that no
            // longer match any field. getAsJsonObject throws IllegalStateException when the top
            // level is not an object, and the catch below handles it.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            IndicatorConfig loaded = GSON.fromJson(json, IndicatorConfig.class);
            // Marking version-less files as version 1 makes every migration step run on them.
            if (loaded != null && !json.has("configVersion")) {
                loaded.configVersion = 1;
            }
            instance = loaded == null ? new IndicatorConfig() : loaded;
            boolean migrated = instance.migrateIfNeeded(json);
            // Normalizing after migration also clamps the legacy values copied in. An out-of-range
            // value that needed no migration is corrected only in memory until the next save.
            instance.normalize();
            if (migrated) {
                save();
            }
        } catch (IOException | JsonParseException | IllegalStateException exception) {
            System.err.println("[Player Look Indicator] Could not read config: " + exception.getMessage());
            instance = new IndicatorConfig();
        }
    }

    public static void save() {
        if (configPath == null) {
            return;
        }
        instance.normalize();
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                // Gson writes every non-static, non-transient field, so a new public field is
                // persisted without any further change.
                GSON.toJson(instance, writer);
            }
        } catch (IOException exception) {
            System.err.println("[Player Look Indicator] Could not save config: " + exception.getMessage());
        }
    }

    /**
     * A new object replaces the instance, so a reference kept from an earlier get() still points
     * at the old settings.
     */
    public static void reset() {
        instance = new IndicatorConfig();
        save();
    }

    /**
     * Lengths and thicknesses are clamped first and then snapped to a step. For example,
     * gazeLineLength 17.3 stays 17.3 after clamping, 17.3 / 2 = 8.65 rounds to 9, and the result
     * is 18.0.
     */
    private void normalize() {
        if (selfDisplayMode == null) {
            selfDisplayMode = SelfDisplayMode.NEVER;
        }
        if (serverSafetyMode == null) {
            serverSafetyMode = ServerSafetyMode.NEVER_DISABLE;
        }

        playerRenderDistance = clamp(playerRenderDistance, 16.0, 256.0);
        gazeLineLength = quantize(clamp(gazeLineLength, 2.0, 128.0), 2.0);
        coneLength = clamp(coneLength, 0.5, 12.0);
        coneAngleDegrees = clamp(coneAngleDegrees, 2.0, 45.0);
        coneThickness = quantize(clamp(coneThickness, 1.0, 8.0), 0.5);
        gazeLineThickness = quantize(clamp(gazeLineThickness, 1.0, 8.0), 0.5);
        gazeLineOpacity = clampOpacity(gazeLineOpacity);
        arrowOpacity = clampOpacity(arrowOpacity);
        coneOpacity = clampOpacity(coneOpacity);
        // Unlike the other three opacities, which have a floor of 32, this tint may go down to 0.
        fovMirrorTintOpacity = Math.max(0, Math.min(192, fovMirrorTintOpacity));
    }

    /**
     * The steps run in sequence, so a version 3 file passes through all four blocks below. Each
     * block reads its old keys from the raw JSON and has a fallback for each one.
     */
    private boolean migrateIfNeeded(JsonObject json) {
        if (configVersion >= CURRENT_CONFIG_VERSION) {
            return false;
        }

        if (configVersion < 4) {
            boolean legacyGazeEnabled = jsonBoolean(json, "showGazeLine", true);
            boolean legacyBeamEnabled = jsonBoolean(json, "showAimBeam", true);
            double legacyGazeLength = jsonDouble(json, "gazeLineLength", 2.0);
            double legacyBeamLength = jsonDouble(json, "aimBeamLength", 16.0);

            if (configVersion < 2 && Math.abs(legacyBeamLength - 64.0) < 0.001) {
                // A stored 64-block beam length from the oldest configs is replaced by the current default.
                legacyBeamLength = 16.0;
            }

            // The old gaze line and aim beam become a single line that is shown if either was on.
            // The beam's length and thickness win whenever the beam was enabled. For example,
            // showGazeLine false, showAimBeam true and aimBeamLength 32 give a visible line of
            // length 32.
            showGazeLine = legacyGazeEnabled || legacyBeamEnabled;
            stopGazeLineAtBlocks = jsonBoolean(json, "stopBeamAtBlocks", true);
            gazeLineLength = legacyBeamEnabled ? legacyBeamLength : legacyGazeLength;
            gazeLineThickness = legacyBeamEnabled ? jsonDouble(json, "beamThickness", 2.0) : 2.0;
        }

        if (configVersion < 5) {
            // One shared opacity is copied into all three. A stored 127.6 becomes 128, and
            // normalize later clamps the result to 32..255.
            int legacyOpacity = (int) Math.round(jsonDouble(json, "opacity", 210.0));
            gazeLineOpacity = legacyOpacity;
            arrowOpacity = legacyOpacity;
            coneOpacity = legacyOpacity;
        }

        if (configVersion < 6) {
            fovMirror = jsonBoolean(json, "fovMirror", false);
        }

        if (configVersion < 7) {
            fovMirrorTintOpacity = (int) Math.round(jsonDouble(json, "fovMirrorTintOpacity", 48.0));
        }

        configVersion = CURRENT_CONFIG_VERSION;
        return true;
    }

    /**
     * A missing key, or a value of the wrong type that makes the getter throw, gives the fallback
     * instead of failing the whole load.
     */
    private static boolean jsonBoolean(JsonObject json, String name, boolean fallback) {
        try {
            return json.has(name) ? json.get(name).getAsBoolean() : fallback;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    private static double jsonDouble(JsonObject json, String name, double fallback) {
        try {
            return json.has(name) ? json.get(name).getAsDouble() : fallback;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int clampOpacity(int value) {
        return Math.max(32, Math.min(255, value));
    }

    /**
     * Rounds to the nearest multiple of step. For example, 1.3 with step 0.5 gives 2.6, which
     * rounds to 3, so the result is 1.5.
     */
    private static double quantize(double value, double step) {
        return Math.round(value / step) * step;
    }

    public enum SelfDisplayMode {
        NEVER("Never"),
        DEBUG_SCREEN("F3 only"),
        THIRD_PERSON("F5 only"),
        ALWAYS("Always");

        private final String label;

        SelfDisplayMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /**
         * Out-of-range indexes are clamped, so -1 gives NEVER and 9 gives ALWAYS. Reordering the
         * constants changes which index selects which mode.
         */
        public static SelfDisplayMode fromIndex(int index) {
            return values()[Math.max(0, Math.min(values().length - 1, index))];
        }
    }

    public enum ServerSafetyMode {
        ALWAYS_DISABLE("Always off"),
        AIMED_PROJECTILE("Aimed weapons"),
        NEVER_DISABLE("Never disable");

        private final String label;

        ServerSafetyMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        public static ServerSafetyMode fromIndex(int index) {
            return values()[Math.max(0, Math.min(values().length - 1, index))];
        }
    }
}
