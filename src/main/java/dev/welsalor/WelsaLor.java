/*
 * Holds the mod id and starts the indicator config from a JSON file named after that id in the
 * given directory.
 */
package dev.welsalor;

import dev.welsalor.config.IndicatorConfig;

import java.nio.file.Path;

public final class WelsaLor {
    public static final String MOD_ID = "welsalor";

    private WelsaLor() {
    }

    public static void initialize(Path configDirectory) {
        IndicatorConfig.initialize(configDirectory.resolve(MOD_ID + ".json"));
    }
}
