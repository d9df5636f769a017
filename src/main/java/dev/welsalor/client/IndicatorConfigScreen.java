/*
 * Builds a two-page settings screen whose toggles and sliders write straight into the
 * IndicatorConfig instance. Each tab sets the page and calls rebuildWidgets, which reruns init to
 * lay out only that page's controls. The Reset button does the same after resetting the config.
 * Dependent controls are kept in fields only so updateDependentStates can disable those whose
 * setting has no effect; it runs after every layout and every toggle click. Changes stay in memory
 * while the screen is open and are saved on close, before the parent screen returns.
 */
package dev.welsalor.client;

import dev.welsalor.config.IndicatorConfig;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class IndicatorConfigScreen extends Screen {
    /**
     * Width of one column of controls; two columns plus the 12 px gap between them span 320 px
     * centred on screen.
     */
    private static final int CONTROL_WIDTH = 154;

    private final Screen parent;
    /**
     * 0 shows the display and safety toggles, any other value the sizing sliders; it survives
     * rebuildWidgets, so the open tab stays open after a reset.
     */
    private int page;

    /**
     * Controls whose active state depends on other settings; each is null while its page is not
     * shown.
     */
    private Button arrowToggle;
    private Button coneToggle;
    private Button stopAtBlocksToggle;

    private ValueSlider gazeLengthSlider;
    private ValueSlider gazeThicknessSlider;
    private ValueSlider gazeOpacitySlider;
    private ValueSlider arrowOpacitySlider;
    private ValueSlider coneLengthSlider;
    private ValueSlider coneAngleSlider;
    private ValueSlider coneThicknessSlider;
    private ValueSlider coneOpacitySlider;
    private ValueSlider fovMirrorTintSlider;

    public IndicatorConfigScreen(Screen parent) {
        super(Component.literal("Player Look Indicator"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        IndicatorConfig config = IndicatorConfig.get();
        // Clear every dependent-widget field first, because init reruns on each tab switch and
        // reset, and a field left from the other page would let updateDependentStates change a
        // widget no longer on screen.
        arrowToggle = null;
        coneToggle = null;
        stopAtBlocksToggle = null;
        gazeLengthSlider = null;
        gazeThicknessSlider = null;
        gazeOpacitySlider = null;
        arrowOpacitySlider = null;
        coneLengthSlider = null;
        coneAngleSlider = null;
        coneThicknessSlider = null;
        coneOpacitySlider = null;
        fovMirrorTintSlider = null;

        // Centre the two columns with a 12 px gap between them; on a 400 px wide screen leftX is
        // 40 and rightX is 206.
        int leftX = width / 2 - CONTROL_WIDTH - 6;
        int rightX = width / 2 + 6;
        // Start 100 px above centre but never above y 46, leaving room for the title and help text
        // drawn 30 and 16 px higher; a 240 px tall screen gives 46, a 480 px one gives 140.
        int contentY = Math.max(46, height / 2 - 100);

        Button displayTab = addRenderableWidget(Button.builder(Component.literal("Display & Safety"), button -> {
            page = 0;
            rebuildWidgets();
        }).bounds(leftX, contentY, CONTROL_WIDTH, 20).build());
        // The tab of the page already shown is disabled, so it reads as selected.
        displayTab.active = page != 0;

        Button sizingTab = addRenderableWidget(Button.builder(Component.literal("Sizing"), button -> {
            page = 1;
            rebuildWidgets();
        }).bounds(rightX, contentY, CONTROL_WIDTH, 20).build());
        sizingTab.active = page != 1;

        // Rows start 26 px below the tabs and step by 24 px: a 20 px control plus a 4 px gap.
        int y = contentY + 26;
        if (page == 0) {
            addToggle(leftX, y, "Enabled", () -> config.enabled, value -> config.enabled = value);
            addToggle(rightX, y, "Gaze line", () -> config.showGazeLine, value -> config.showGazeLine = value);
            y += 24;
            arrowToggle = addToggle(leftX, y, "Arrowhead", () -> config.showArrow, value -> config.showArrow = value);
            coneToggle = addToggle(rightX, y, "Gaze cone", () -> config.showCone, value -> config.showCone = value);
            y += 24;
            stopAtBlocksToggle = addToggle(leftX, y, "Stop line at blocks", () -> config.stopGazeLineAtBlocks,
                    value -> config.stopGazeLineAtBlocks = value);
            addToggle(rightX, y, "Show spectators", () -> config.showSpectators, value -> config.showSpectators = value);
            y += 24;
            addToggle(leftX, y, "Show invisible players", () -> config.showInvisiblePlayers,
                    value -> config.showInvisiblePlayers = value);
            addToggle(rightX, y, "FOV Mirror", () -> config.fovMirror, value -> config.fovMirror = value);
            y += 24;
            // Enum settings use a slider with step 1 over their ordinal; the value is rounded back
            // to an index for fromIndex, and the same lookup gives the shown label.
            addSlider(leftX, y, "Self", config.selfDisplayMode.ordinal(), 0, 3, 1,
                    value -> config.selfDisplayMode = IndicatorConfig.SelfDisplayMode.fromIndex((int) Math.round(value)),
                    value -> IndicatorConfig.SelfDisplayMode.fromIndex((int) Math.round(value)).label());
            addSlider(rightX, y, "Safety", config.serverSafetyMode.ordinal(), 0, 2, 1,
                    value -> config.serverSafetyMode = IndicatorConfig.ServerSafetyMode.fromIndex((int) Math.round(value)),
                    value -> IndicatorConfig.ServerSafetyMode.fromIndex((int) Math.round(value)).label());
        } else {
            addSlider(leftX, y, "Player range", config.playerRenderDistance, 16.0, 256.0, 8.0,
                    value -> config.playerRenderDistance = value, IndicatorConfigScreen::formatBlocks);
            gazeLengthSlider = addSlider(rightX, y, "Gaze length", config.gazeLineLength, 2.0, 128.0, 2.0,
                    value -> config.gazeLineLength = value, IndicatorConfigScreen::formatBlocks);
            y += 24;
            gazeThicknessSlider = addSlider(leftX, y, "Line thickness", config.gazeLineThickness, 1.0, 8.0, 0.5,
                    value -> config.gazeLineThickness = value, IndicatorConfigScreen::formatPixels);
            // Opacity sliders store the snapped value rounded to an int.
            gazeOpacitySlider = addSlider(rightX, y, "Line opacity", config.gazeLineOpacity, 32.0, 255.0, 1.0,
                    value -> config.gazeLineOpacity = (int) Math.round(value),
                    IndicatorConfigScreen::formatOpacity);
            y += 24;
            arrowOpacitySlider = addSlider(leftX, y, "Arrow opacity", config.arrowOpacity, 32.0, 255.0, 1.0,
                    value -> config.arrowOpacity = (int) Math.round(value),
                    IndicatorConfigScreen::formatOpacity);
            coneOpacitySlider = addSlider(rightX, y, "Projection opacity", config.coneOpacity, 32.0, 255.0, 1.0,
                    value -> config.coneOpacity = (int) Math.round(value),
                    IndicatorConfigScreen::formatOpacity);
            y += 24;
            coneLengthSlider = addSlider(leftX, y, "Projection distance", config.coneLength, 0.5, 12.0, 0.5,
                    value -> config.coneLength = value, IndicatorConfigScreen::formatBlocks);
            coneAngleSlider = addSlider(rightX, y, "Cone angle", config.coneAngleDegrees, 2.0, 45.0, 1.0,
                    value -> config.coneAngleDegrees = value, IndicatorConfigScreen::formatDegrees);
            y += 24;
            coneThicknessSlider = addSlider(leftX, y, "Projection thickness", config.coneThickness, 1.0, 8.0, 0.5,
                    value -> config.coneThickness = value, IndicatorConfigScreen::formatPixels);
            // Mirror tint can go down to 0, while the other opacity sliders stop at 32.
            fovMirrorTintSlider = addSlider(rightX, y, "Mirror tint", config.fovMirrorTintOpacity, 0.0, 192.0, 1.0,
                    value -> config.fovMirrorTintOpacity = (int) Math.round(value),
                    IndicatorConfigScreen::formatOpacity);
        }

        // Apply the dependency rules once after layout, because widgets are created active.
        updateDependentStates(config);

        // The footer sits 152 px below the content top; the sizing page's fifth row ends at
        // contentY + 142, leaving a 10 px gap.
        int footerY = contentY + 152;
        addRenderableWidget(Button.builder(Component.literal("Reset defaults"), button -> {
            // rebuildWidgets reruns init, which calls IndicatorConfig.get() again, so every
            // control is re-read from the restored values.
            IndicatorConfig.reset();
            rebuildWidgets();
        }).bounds(leftX, footerY, CONTROL_WIDTH, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(rightX, footerY, CONTROL_WIDTH, 20).build());
    }

    private Button addToggle(int x, int y, String label, BooleanSupplier getter, Consumer<Boolean> setter) {
        // The click flips the value through the getter and setter, rereads the getter for the new
        // label so the text shows what was stored, then refreshes dependent widgets, since several
        // hinge on these flags.
        return addRenderableWidget(Button.builder(toggleLabel(label, getter.getAsBoolean()), button -> {
            setter.accept(!getter.getAsBoolean());
            button.setMessage(toggleLabel(label, getter.getAsBoolean()));
            updateDependentStates(IndicatorConfig.get());
        }).bounds(x, y, CONTROL_WIDTH, 20).build());
    }

    private ValueSlider addSlider(int x, int y, String label, double initialValue, double minimum, double maximum,
                                  double step, Consumer<Double> setter, DoubleFunction<String> formatter) {
        return addRenderableWidget(new ValueSlider(x, y, label, initialValue, minimum, maximum, step, setter, formatter));
    }

    /**
     * Enables a control only when its setting can take effect: the arrowhead, stop-at-blocks and
     * gaze sliders need the gaze line, and arrow opacity also needs the arrowhead. FOV Mirror
     * disables the cone toggle and cone angle, while projection length, thickness and opacity
     * serve both and stay active if either is on. Each check is null-guarded because only the
     * current page's widgets exist.
     */
    private void updateDependentStates(IndicatorConfig config) {
        if (arrowToggle != null) {
            arrowToggle.active = config.showGazeLine;
        }
        if (stopAtBlocksToggle != null) {
            stopAtBlocksToggle.active = config.showGazeLine;
        }
        if (coneToggle != null) {
            coneToggle.active = !config.fovMirror;
        }

        if (gazeLengthSlider != null) {
            gazeLengthSlider.active = config.showGazeLine;
        }
        if (gazeThicknessSlider != null) {
            gazeThicknessSlider.active = config.showGazeLine;
        }
        if (gazeOpacitySlider != null) {
            gazeOpacitySlider.active = config.showGazeLine;
        }
        if (arrowOpacitySlider != null) {
            arrowOpacitySlider.active = config.showGazeLine && config.showArrow;
        }
        if (coneLengthSlider != null) {
            coneLengthSlider.active = config.showCone || config.fovMirror;
        }
        if (coneAngleSlider != null) {
            coneAngleSlider.active = config.showCone && !config.fovMirror;
        }
        if (coneThicknessSlider != null) {
            coneThicknessSlider.active = config.showCone || config.fovMirror;
        }
        if (coneOpacitySlider != null) {
            coneOpacitySlider.active = config.showCone || config.fovMirror;
        }
        if (fovMirrorTintSlider != null) {
            fovMirrorTintSlider.active = config.fovMirror;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Same formula as init, so the title and help line stay aligned above the controls.
        int contentY = Math.max(46, height / 2 - 100);
        graphics.centeredText(font, title, width / 2, contentY - 30, 0xFFFFFFFF);
        Component help = page == 0
                ? Component.literal("FOV Mirror replaces cone • Quake Pro 110° • 16:9")
                : Component.literal("Projection controls affect cone or mirror • Mirror angle is fixed");
        graphics.centeredText(font, help, width / 2, contentY - 16, 0xFFA0A0A0);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Every close saves, including the Done button, which routes here.
        IndicatorConfig.save();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private static Component toggleLabel(String label, boolean enabled) {
        return Component.literal(label + ": " + (enabled ? "ON" : "OFF"));
    }

    private static Component valueLabel(String label, String value) {
        return Component.literal(label + ": " + value);
    }

    /**
     * Whole values print without decimals, others with one: 16.0 gives "16 blocks", 0.5 gives "0.5
     * blocks".
     */
    private static String formatBlocks(double value) {
        return String.format(Locale.ROOT, value % 1.0 == 0.0 ? "%.0f blocks" : "%.1f blocks", value);
    }

    private static String formatDegrees(double value) {
        return String.format(Locale.ROOT, "%.0f°", value);
    }

    /**
     * Maps an alpha of 0 to 255 onto a rounded percentage: 128 shows 50%, the minimum 32 shows
     * 13%.
     */
    private static String formatOpacity(double value) {
        return Math.round(value / 255.0 * 100.0) + "%";
    }

    private static String formatPixels(double value) {
        return String.format(Locale.ROOT, value % 1.0 == 0.0 ? "%.0f px" : "%.1f px", value);
    }

    /**
     * Converts the widget's 0 to 1 position into a stepped value between minimum and maximum,
     * passes it to the setter on each move and labels itself with the formatted value. The setter
     * is not called on construction, so the config keeps its stored value until the user drags.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double minimum;
        private final double maximum;
        private final double step;
        private final Consumer<Double> setter;
        private final DoubleFunction<String> formatter;
        /**
         * Last snapped value in setting units, not the 0 to 1 position.
         */
        private double selectedValue;

        private ValueSlider(int x, int y, String label, double initialValue, double minimum, double maximum, double step,
                            Consumer<Double> setter, DoubleFunction<String> formatter) {
            // The knob starts at the unsnapped stored value clamped to the range, while the label
            // shows the snapped value.
            super(x, y, CONTROL_WIDTH, 20, Component.empty(), normalize(initialValue, minimum, maximum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.step = step;
            this.setter = setter;
            this.formatter = formatter;
            this.selectedValue = quantize(initialValue, minimum, maximum, step);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(valueLabel(label, formatter.apply(selectedValue)));
        }

        @Override
        protected void applyValue() {
            // Map the position back into the range and snap it: for gaze length (2 to 128, step 2)
            // a position of 0.5 gives 65, which is 31.5 steps, rounds to 32 and becomes 66.
            selectedValue = quantize(minimum + value * (maximum - minimum), minimum, maximum, step);
            setter.accept(selectedValue);
            updateMessage();
        }

        private static double normalize(double value, double minimum, double maximum) {
            // Clamps so a config value outside the range puts the knob at an end instead of off
            // the track.
            return Math.max(0.0, Math.min(1.0, (value - minimum) / (maximum - minimum)));
        }

        private static double quantize(double value, double minimum, double maximum, double step) {
            // Steps are counted from minimum, not zero, so 0.5 to 12 with step 0.5 lands on
            // halves; the final clamp keeps a rounded value inside the range.
            double quantized = Math.round((value - minimum) / step) * step + minimum;
            return Math.max(minimum, Math.min(maximum, quantized));
        }
    }
}
