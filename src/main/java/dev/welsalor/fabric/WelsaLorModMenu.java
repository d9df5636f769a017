/*
 * Gives Mod Menu a factory that builds the settings screen, with the screen it was opened from as
 * its parent.
 */
package dev.welsalor.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.welsalor.client.IndicatorConfigScreen;

public final class WelsaLorModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return IndicatorConfigScreen::new;
    }
}
