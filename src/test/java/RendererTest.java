/*
 * Checks what the mod draws for the players of Example.scene. Each test resets the config,
 * restores host state (singleplayer, first-person camera, debug overlay hidden) and rebuilds the
 * scene. It then renders a frame from the local player's eye through END_EXTRACTION and
 * AFTER_TRANSLUCENT_TERRAIN. Most tests count lines in the last batch, at two vertices a line, as
 * a multiple of the per-player line counts. Default settings leave the local player out, so a
 * default frame holds the two other players. Tests change settings by writing fields of the live
 * config between draws.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welsalor.config.IndicatorConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gaze lines, arrowheads, cones and FOV mirrors, drawn through the two level render events. */
class RendererTest {
    /** A gaze line, two arrowhead lines, 24 ring segments and 4 spokes. */
    private static final int CONE_PLAYER_LINES = 31;
    /** A gaze line, two arrowhead lines, 4 frame edges and 4 rays. */
    private static final int MIRROR_PLAYER_LINES = 11;

    /**
     * Static, so start() runs the client entrypoint once for all tests here.
     */
    @TempDir
    static Path gameDirectory;
    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * The live config that get() returns after the reset; writing its fields changes the next draw
     * without saving.
     */
    private IndicatorConfig config;
    private ClientLevel level;

    @BeforeAll
    static void start() throws Exception {
        Example.start(gameDirectory);
    }

    @BeforeEach
    void defaultScene() {
        IndicatorConfig.reset();
        config = IndicatorConfig.get();
        // Singleplayer keeps the server safety modes from acting. First person and a hidden debug
        // overlay keep the local player out under the self modes that depend on them.
        minecraft.singleplayer = true;
        minecraft.options.cameraType = CameraType.FIRST_PERSON;
        minecraft.debugOverlay.shown = false;
        // Also makes the new local player Minecraft.player, so draw() uses its fresh eye position.
        level = Example.scene();
    }

    private List<MultiBufferSource.Batch> draw() {
        // Vertices come out relative to this camera, at the local player's eye (0.5, 65.62, 0.5).
        return Example.drawFrame(level, new Camera(minecraft.player.eyePosition));
    }

    private int lines() {
        List<MultiBufferSource.Batch> batches = draw();
        // The last batch holds the lines even when a fill batch comes first. At two vertices a
        // line, 2 players × 31 lines give 124 vertices, so 62 lines. No batch means nothing was
        // drawn, giving 0.
        return batches.isEmpty() ? 0 : batches.get(batches.size() - 1).vertices.size() / 2;
    }

    private AbstractClientPlayer other() {
        // Index 1 is the player facing the block; index 0 is the local player.
        return level.players().get(1);
    }

    @Test
    void drawsGazeLineArrowAndConeForEachOtherPlayer() {
        List<MultiBufferSource.Batch> batches = draw();
        assertEquals(1, batches.size());
        assertEquals("welsalor_lines", batches.get(0).renderType.toString());
        List<MultiBufferSource.Vertex> vertices = batches.get(0).vertices;
        // 2 players × 31 lines × 2 vertices = 124.
        assertEquals(2 * CONE_PLAYER_LINES * 2, vertices.size());
        // The first player looks along +Z at a block whose face is at z 5; the camera is at z 0.5.
        MultiBufferSource.Vertex gazeEnd = vertices.get(1);
        // Vertex 1 ends the first player's gaze line; adding back the camera's 0.5 gives world z,
        // just short of the face at 5.
        assertTrue(gazeEnd.z + 0.5 > 4.9 && gazeEnd.z + 0.5 < 5.0, "gaze line ends at z " + (gazeEnd.z + 0.5));
        assertEquals(0xD255FFFF, gazeEnd.color);
        assertEquals(2.0F, gazeEnd.lineWidth);
        // The second player's line is unblocked: 16 blocks less the 0.05 ahead of the eye.
        MultiBufferSource.Vertex start = vertices.get(2 * CONE_PLAYER_LINES);
        // Together with the start vertex at 62, just after the first player's 31 lines, this
        // bounds the second player's gaze line.
        MultiBufferSource.Vertex end = vertices.get(2 * CONE_PLAYER_LINES + 1);
        assertEquals(15.95, new Vec3(end.x - start.x, end.y - start.y, end.z - start.z).distanceTo(new Vec3(0, 0, 0)), 1e-3);

        // Without stopping, the first line runs its full length. It starts 0.05 ahead of the eye
        // at world z 0.55 and ends at 16.5, which is 16.0 relative to the camera.
        config.stopGazeLineAtBlocks = false;
        assertEquals(16.0, draw().get(0).vertices.get(1).z, 1e-3);
    }

    @Test
    void fovMirrorReplacesConeWithFillFirst() {
        // With the mirror on, a fill batch of 8 vertices (4 for each of the 2 players) comes
        // before the lines, and each player draws 11 lines instead of 31.
        config.fovMirror = true;
        List<MultiBufferSource.Batch> batches = draw();
        assertEquals(List.of("welsalor_fill", "welsalor_lines"), batches.stream().map(batch -> batch.renderType.toString()).toList());
        assertEquals(2 * 4, batches.get(0).vertices.size());
        assertEquals(0x30FFD34E, batches.get(0).vertices.get(0).color);
        assertEquals(2 * MIRROR_PLAYER_LINES * 2, batches.get(1).vertices.size());

        // A tint opacity of 0 leaves out the fill batch altogether, not just its colour.
        config.fovMirrorTintOpacity = 0;
        assertEquals(List.of("welsalor_lines"), draw().stream().map(batch -> batch.renderType.toString()).toList());
    }

    @Test
    void selfIsShownAsItsModeSays() {
        // The default mode keeps the local player out, giving 2 players; ALWAYS adds it, giving 3.
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        config.selfDisplayMode = IndicatorConfig.SelfDisplayMode.ALWAYS;
        assertEquals(3 * CONE_PLAYER_LINES, lines());
        // DEBUG_SCREEN adds the local player only while the debug overlay is shown.
        config.selfDisplayMode = IndicatorConfig.SelfDisplayMode.DEBUG_SCREEN;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        minecraft.debugOverlay.shown = true;
        assertEquals(3 * CONE_PLAYER_LINES, lines());
        // THIRD_PERSON ignores the debug overlay, which is still shown, and adds the local player
        // only once the camera leaves first person.
        config.selfDisplayMode = IndicatorConfig.SelfDisplayMode.THIRD_PERSON;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        minecraft.options.cameraType = CameraType.THIRD_PERSON;
        assertEquals(3 * CONE_PLAYER_LINES, lines());
    }

    @Test
    void spectatorInvisibleFarAndRemovedPlayersAreFiltered() {
        // Each step hides the second player by one filter and then lets it back in by the matching
        // setting, so the frame holds either one player's lines or two.
        other().spectator = true;
        assertEquals(CONE_PLAYER_LINES, lines());
        config.showSpectators = true;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        other().invisible = true;
        assertEquals(CONE_PLAYER_LINES, lines());
        config.showInvisiblePlayers = true;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        // At x 100 the player is about 99.5 blocks from the camera, beyond the default range but
        // within 128.
        other().eyePosition = new Vec3(100, 65.5, 0.5);
        assertEquals(CONE_PLAYER_LINES, lines());
        config.playerRenderDistance = 128;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        // A removed player is dropped whatever the settings.
        other().removed = true;
        assertEquals(CONE_PLAYER_LINES, lines());
    }

    @Test
    void nothingIsDrawnWhenDisabledOrGuiHidden() {
        // Hiding the GUI or disabling the config leaves no batch at all.
        minecraft.options.hideGui = true;
        assertEquals(0, lines());
        minecraft.options.hideGui = false;
        config.enabled = false;
        assertEquals(0, lines());
    }

    @Test
    void serverSafetyAppliesInMultiplayerOnly() {
        // ALWAYS_DISABLE has no effect in singleplayer; in multiplayer it blanks the whole frame.
        config.serverSafetyMode = IndicatorConfig.ServerSafetyMode.ALWAYS_DISABLE;
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        minecraft.singleplayer = false;
        assertEquals(0, lines());
        // Under AIMED_PROJECTILE, using a plain item keeps the frame. A ProjectileWeaponItem or a
        // trident in the second player's use blanks every player's lines, not only that player's.
        config.serverSafetyMode = IndicatorConfig.ServerSafetyMode.AIMED_PROJECTILE;
        other().useItem = new ItemStack(new Item());
        assertEquals(2 * CONE_PLAYER_LINES, lines());
        other().useItem = new ItemStack(new ProjectileWeaponItem());
        assertEquals(0, lines());
        other().useItem = new ItemStack(Items.TRIDENT);
        assertEquals(0, lines());
        config.serverSafetyMode = IndicatorConfig.ServerSafetyMode.NEVER_DISABLE;
        // NEVER_DISABLE draws even while the trident is in use.
        assertEquals(2 * CONE_PLAYER_LINES, lines());
    }
}
