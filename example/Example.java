// The example: plays the host's part (Fabric Loader, Mod Menu and the game) on the stand-ins in stubs/, so the mod can be run without the game.

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Arguments: a game directory, then actions in order: a key mapping's name presses it and runs one
 * client tick; "modmenu" opens the Mod Menu config screen; "click:LABEL" or "click:LABEL@F" clicks
 * the first widget whose label starts with LABEL, at fraction F along it. Then it prints the open
 * screen and draws one frame of a fixed scene.
 */
public final class Example {
    private Example() {
    }

    /**
     * args[0] must be present. start runs before any action, because the keys pressed by name are
     * the ones the client entrypoints register.
     */
    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        for (int i = 1; i < args.length; i++) {
            act(args[i]);
        }
        // printScreen copes with no open screen, so a run with no actions prints that and still
        // draws the frame.
        printScreen(Minecraft.getInstance().screen);
        ClientLevel level = scene();
        System.out.println("Frame from the camera at (0.5, 65.62, 0.5), vertices relative to it; the block fills x 4 to 5, y 65 to 66, z 5 to 6");
        // The camera sits at the local player's eye, which scene() has just made Minecraft's
        // player.
        List<MultiBufferSource.Batch> batches = drawFrame(level, new Camera(Minecraft.getInstance().player.eyePosition));
        if (batches.isEmpty()) {
            System.out.println("Frame: no batch drawn");
        }
        for (MultiBufferSource.Batch batch : batches) {
            System.out.println("Batch " + batch.renderType + ", " + batch.vertices.size() + " vertices:");
            batch.vertices.forEach(vertex -> System.out.println("  " + vertex));
        }
    }

    /** As Fabric Loader does: sets the game directory, then starts each `client` entrypoint of fabric.mod.json. */
    public static void start(Path gameDirectory) throws Exception {
        System.setProperty("fabric.gameDir", gameDirectory.toString());
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static List<Object> entrypoints(String type) throws Exception {
        List<Object> entrypoints = new ArrayList<>();
        // Each call builds fresh instances, so asking twice for one type gives two separate
        // objects. A missing fabric.mod.json fails here.
        try (Reader reader = new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement name : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(type)) {
                // Each listed class needs a public no-argument constructor.
                entrypoints.add(Class.forName(name.getAsString()).getConstructor().newInstance());
            }
        }
        return entrypoints;
    }

    public static void act(String action) throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        if (action.equals("modmenu")) {
            for (Object entrypoint : entrypoints("modmenu")) {
                // With several modmenu entrypoints, each screen opens over the one before it, and
                // the last one stays open.
                minecraft.setScreen(((ModMenuApi) entrypoint).getModConfigScreenFactory().create(minecraft.screen));
            }
        } else if (action.startsWith("click:")) {
            // Limit 2 splits at the first @ only. "Cone angle@1" gives label "Cone angle" and
            // fraction 1, so a label cannot contain @.
            String[] target = action.substring("click:".length()).split("@", 2);
            // With no fraction the click lands at 0.5, the widget's middle.
            double[] point = widget(target[0]).pointAt(target.length > 1 ? Double.parseDouble(target[1]) : 0.5);
            minecraft.screen.mouseClicked(point[0], point[1]);
        } else {
            // Each press is followed by one end-of-tick event, so tick listeners see it within the
            // same action.
            keyMapping(action).press();
            ClientTickEvents.END_CLIENT_TICK.invoker().accept(minecraft);
        }
    }

    /** The first widget on the open screen whose label starts with the given text. */
    public static AbstractWidget widget(String label) {
        // Matching is by prefix in children() order. So "Display" finds "Display & Safety", and a
        // short label can catch an earlier widget.
        return Minecraft.getInstance().screen.children().stream()
                .filter(candidate -> candidate.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No widget labelled " + label));
    }

    private static KeyMapping keyMapping(String name) {
        // Unlike widget lookup, the name must match exactly.
        return KeyMappingHelper.keyMappings().stream().filter(key -> key.getName().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
    }

    /** Prints each text the screen draws with its colour, then each widget with whether it is active. */
    private static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The screen is drawn with the mouse at (0, 0) and a partial tick of 0.
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        // %08X prints all eight hex digits of the ARGB colour, alpha first.
        graphics.texts.forEach(text -> System.out.printf("Text #%08X %s%n", text.argb(), text.text()));
        screen.children().forEach(widget -> System.out.println((widget.active ? "Active   " : "Inactive ") + widget.getMessage().getString()));
    }

    /**
     * The local player at the origin looking along +Z; one player looking along +Z at a solid block
     * 5 blocks ahead; one looking along -X and slightly down, with nothing in the way.
     */
    public static ClientLevel scene() {
        ClientLevel level = new ClientLevel();
        AbstractClientPlayer self = new AbstractClientPlayer(new Vec3(0.5, 65.62, 0.5), 0.0F, 0.0F);
        Minecraft.getInstance().player = self;
        level.players().add(self);
        level.players().add(new AbstractClientPlayer(new Vec3(4.5, 65.5, 0.5), 0.0F, 0.0F));
        // The block at (4, 65, 5) fills z 5 to 6, so the second player's gaze from z 0.5 meets its
        // face at z 5.
        level.setBlock(4, 65, 5);
        level.players().add(new AbstractClientPlayer(new Vec3(-3.5, 65.5, 6.5), 10.0F, 90.0F));
        return level;
    }

    /** As the game does each frame: END_EXTRACTION, then AFTER_TRANSLUCENT_TERRAIN; returns the batches drawn. */
    public static List<MultiBufferSource.Batch> drawFrame(ClientLevel level, Camera camera) {
        LevelRenderState state = new LevelRenderState();
        // The delta tracker gives a partial tick of 1 whatever it is asked.
        LevelRenderEvents.END_EXTRACTION.invoker().accept(new LevelRenderEvents.ExtractionContext(level, camera, runsNormally -> 1.0F, state));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // The same state carries what extraction stored into the draw pass, so the two events must
        // run in this order.
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.invoker().accept(new LevelRenderEvents.DrawContext(state, new PoseStack(), buffers));
        return buffers.drawn();
    }
}
