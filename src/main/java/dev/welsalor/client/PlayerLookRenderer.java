/*
 * Builds and draws look indicators for players in the client level: a gaze line with an arrowhead,
 * plus either a cone or a rectangular field-of-view outline with an optional tint. extract reads
 * the config once per call, skips players that are filtered out or too far away, and turns each
 * remaining player's eye position and head rotation into Line and Fill records. All positions are
 * stored relative to the camera position captured at that moment. draw must come after extract; it
 * takes the resulting Frame and sends fills and then lines into two render types that write to the
 * level's translucent target.
 */
package dev.welsalor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.welsalor.config.IndicatorConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PlayerLookRenderer {
    /**
     * Number of chords around the cone's base circle; every sixth one also gets a ray back to the
     * eye, so 24 gives four rays a quarter turn apart.
     */
    private static final int CONE_SEGMENTS = 24;
    /**
     * Distance in blocks that biasTowardCamera moves each point along the line to the camera.
     */
    private static final double SURFACE_BIAS = 0.012;
    /**
     * Fixed vertical field of view for the mirror rectangle, independent of the viewer's own
     * setting; half of 110 degrees gives a half height of tan(55°) ≈ 1.428 times coneLength.
     */
    private static final double QUAKE_PRO_VERTICAL_FOV_DEGREES = 110;
    /**
     * Mirror width is 16/9 of its height; with coneLength 4, halfHeight ≈ 5.71 and halfWidth ≈
     * 10.16.
     */
    private static final double FOV_MIRROR_ASPECT_RATIO = 16.0 / 9.0;
    /**
     * The supplier looks up the level renderer's translucent target each time it is resolved, not
     * when this field is initialised.
     */
    private static final OutputTarget TRANSLUCENT_TERRAIN_TARGET = new OutputTarget(
            "welsalor_translucent_terrain",
            () -> Minecraft.getInstance().levelRenderer.getTranslucentTarget()
    );
    /**
     * Translucent line pipeline with view-offset Z layering, drawn into the translucent terrain
     * target.
     */
    private static final RenderType INDICATOR_LINES = RenderType.create(
            "welsalor_lines",
            RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT)
                    .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                    .setOutputTarget(TRANSLUCENT_TERRAIN_TARGET)
                    .createRenderSetup()
    );
    /**
     * Quads for the mirror tint; sortOnUpload orders the translucent quads when the buffer is
     * uploaded.
     */
    private static final RenderType INDICATOR_FILL = RenderType.create(
            "welsalor_fill",
            RenderSetup.builder(RenderPipelines.DEBUG_QUADS)
                    .setOutputTarget(TRANSLUCENT_TERRAIN_TARGET)
                    .sortOnUpload()
                    .createRenderSetup()
    );

    private PlayerLookRenderer() {
    }

    public static Frame extract(ClientLevel level, Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        IndicatorConfig config = IndicatorConfig.get();
        if (!config.enabled || minecraft.player == null || minecraft.options.hideGui || disabledByServerSafety(minecraft, level, config)) {
            return Frame.EMPTY;
        }
        Vec3 cameraPosition = camera.position();
        // Squared distances are compared to avoid a square root; a render distance of 64 becomes
        // 4096.
        double renderDistanceSq = config.playerRenderDistance * config.playerRenderDistance;
        List<Line> output = new ArrayList<>();
        List<Fill> fills = new ArrayList<>();
        for (AbstractClientPlayer player : level.players()) {
            // && binds tighter than ||, so the local player is skipped only when shouldShowSelf
            // refuses; spectators and invisible players are skipped only when the config hides
            // them.
            if (player == minecraft.player && !shouldShowSelf(minecraft, config)
                    || player.isRemoved()
                    || !config.showSpectators && player.isSpectator()
                    || !config.showInvisiblePlayers && player.isInvisible()) {
                continue;
            }
            Vec3 origin = player.getEyePosition(partialTick);
            if (origin.distanceToSqr(cameraPosition) > renderDistanceSq) {
                continue;
            }
            float pitch = player.getXRot(partialTick);
            // rotLerp takes the short way around the wrap, so a head turning from 359 to 1 degrees
            // moves through 0 rather than sweeping back.
            float yaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
            Vec3 direction = Vec3.directionFromRotation(pitch, yaw).normalize();
            // One basis per player is shared by the arrow, cone and mirror so all of them use the
            // same right and up axes.
            Basis basis = Basis.from(direction);

            if (config.showGazeLine) {
                Vec3 end = findGazeTarget(level, player, origin, direction, config);
                float lineWidth = (float) config.gazeLineThickness;
                // The start point is moved 0.05 ahead of the eye instead of sitting exactly on it.
                addLine(output, cameraPosition, origin.add(direction.scale(0.05)), end, config.gazeColor, config.gazeLineOpacity, lineWidth);
                if (config.showArrow) {
                    // The arrow is 12% of the line length, clamped to [0.25, 0.6]: 3 blocks gives
                    // 0.36, 1 block gives 0.25 and 10 blocks gives 0.6.
                    double arrowLength = Math.min(0.6, Math.max(0.25, end.distanceTo(origin) * 0.12));
                    addArrow(output, cameraPosition, end, direction, basis, config.gazeColor, config.arrowOpacity, arrowLength, lineWidth);
                }
            }
            // The mirror takes precedence, so the cone is only drawn when the mirror is off.
            if (config.fovMirror) {
                addFovMirror(output, fills, cameraPosition, origin, direction, basis, config);
            } else if (config.showCone) {
                addCone(output, cameraPosition, origin, direction, basis, config);
            }
        }
        // Copies into immutable lists so later edits to output or fills cannot change the frame;
        // the shared EMPTY is returned when nothing was produced.
        return output.isEmpty() && fills.isEmpty() ? Frame.EMPTY : new Frame(List.copyOf(output), List.copyOf(fills));
    }

    /**
     * Fills are written and flushed with endBatch before the line buffer is requested, so the tint
     * batch is finished before the outlines are drawn. Frame positions are relative to the camera,
     * and the pose is applied on top of them.
     */
    public static void draw(Frame frame, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        if (frame == null || frame.isEmpty()) return;
        PoseStack.Pose pose = poseStack.last();
        if (!frame.fills().isEmpty()) {
            VertexConsumer fill = buffers.getBuffer(INDICATOR_FILL);
            for (Fill item : frame.fills()) {
                // Unpacks 0xRRGGBB: 0x33CCFF gives 0x33, 0xCC and 0xFF, and any bits above the low
                // 24 are masked away.
                int red = item.rgb() >> 16 & 0xff;
                int green = item.rgb() >> 8 & 0xff;
                int blue = item.rgb() & 0xff;
                // Each Fill becomes one quad, with vertices in the order top-left, bottom-left,
                // bottom-right, top-right.
                addFillVertex(fill, pose, item.topLeft(), red, green, blue, item.alpha());
                addFillVertex(fill, pose, item.bottomLeft(), red, green, blue, item.alpha());
                addFillVertex(fill, pose, item.bottomRight(), red, green, blue, item.alpha());
                addFillVertex(fill, pose, item.topRight(), red, green, blue, item.alpha());
            }
            buffers.endBatch(INDICATOR_FILL);
        }

        VertexConsumer consumer = buffers.getBuffer(INDICATOR_LINES);
        for (Line line : frame.lines()) {
            Vec3 delta = line.end().subtract(line.start());
            // Near-zero segments are skipped because normalizing them would give no usable
            // direction for the normal.
            if (delta.lengthSqr() < 1.0E-10) continue;
            int red = line.rgb() >> 16 & 0xff;
            int green = line.rgb() >> 8 & 0xff;
            int blue = line.rgb() & 0xff;
            // Both ends share the segment direction as their normal, which the line pipeline uses
            // together with the line width.
            Vec3 normal = delta.normalize();
            consumer.addVertex(pose, (float) line.start().x, (float) line.start().y, (float) line.start().z)
                    .setColor(red, green, blue, line.alpha()).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z).setLineWidth(line.width());
            consumer.addVertex(pose, (float) line.end().x, (float) line.end().y, (float) line.end().z)
                    .setColor(red, green, blue, line.alpha()).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z).setLineWidth(line.width());
        }
        buffers.endBatch(INDICATOR_LINES);
    }

    private static void addFillVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position, int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha);
    }

    /**
     * Places the end gazeLineLength along the look direction. When stopping at blocks is on, the
     * ray is clipped against block collision shapes, ignores fluids and passes the player as the
     * context entity.
     */
    private static Vec3 findGazeTarget(ClientLevel level, AbstractClientPlayer player, Vec3 origin, Vec3 direction, IndicatorConfig config) {
        Vec3 maximum = origin.add(direction.scale(config.gazeLineLength));
        if (!config.stopGazeLineAtBlocks) return maximum;
        BlockHitResult hit = level.clip(new ClipContext(origin, maximum, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.MISS) return maximum;
        Vec3 location = hit.getLocation();
        // Pull the end point slightly back out of the hit block face.
        double inset = Math.min(0.03, location.distanceTo(origin) * 0.25);
        return location.subtract(direction.scale(inset));
    }

    /**
     * Draws two wing lines from the tip back to a point size behind it, each offset 0.62 × size to
     * either side.
     */
    private static void addArrow(List<Line> output, Vec3 camera, Vec3 tip, Vec3 direction, Basis basis, int color, int alpha, double size, float width) {
        Vec3 back = tip.subtract(direction.scale(size));
        double spread = size * 0.62;
        Vec3 viewDirection = camera.subtract(tip);
        // Spread the wings perpendicular to the view so the arrow head faces the camera.
        Vec3 wingAxis = direction.cross(viewDirection);
        // When the camera looks straight along the gaze line, the cross product nearly vanishes,
        // so the basis right axis is used instead.
        if (wingAxis.lengthSqr() < 1.0E-8) wingAxis = basis.right;
        else wingAxis = wingAxis.normalize();
        addLine(output, camera, tip, back.add(wingAxis.scale(spread)), color, alpha, width);
        addLine(output, camera, tip, back.subtract(wingAxis.scale(spread)), color, alpha, width);
    }

    private static void addCone(List<Line> output, Vec3 camera, Vec3 origin, Vec3 direction, Basis basis, IndicatorConfig config) {
        // The base radius comes from the half-angle: 30 degrees at length 4 gives tan(30°) × 4 ≈
        // 2.31.
        double radius = Math.tan(Math.toRadians(config.coneAngleDegrees)) * config.coneLength;
        float width = (float) config.coneThickness;
        Vec3 center = origin.add(direction.scale(config.coneLength));
        Vec3 previous = conePoint(center, basis, radius, 0);
        for (int segment = 1; segment <= CONE_SEGMENTS; segment++) {
            Vec3 current = conePoint(center, basis, radius, segment);
            addSurfaceBiasedLine(output, camera, previous, current, config.coneColor, config.coneOpacity, width);
            // Segments 6, 12, 18 and 24 add rays from the eye, at 90, 180, 270 and 360 degrees
            // around the base.
            if (segment % 6 == 0) {
                // Rays are 45 less opaque than the rim but never below 32: opacity 200 gives 155,
                // and 60 gives 32.
                addSurfaceBiasedLine(output, camera, origin, current, config.coneColor, Math.max(32, config.coneOpacity - 45), width);
            }
            previous = current;
        }
    }

    /**
     * Builds a rectangle coneLength ahead of the eye, spanning the fixed field of view, and draws
     * four edges and four corner rays.
     */
    private static void addFovMirror(List<Line> output, List<Fill> fills, Vec3 camera, Vec3 origin, Vec3 direction, Basis basis, IndicatorConfig config) {
        double halfHeight = Math.tan(Math.toRadians(QUAKE_PRO_VERTICAL_FOV_DEGREES / 2)) * config.coneLength;
        double halfWidth = halfHeight * FOV_MIRROR_ASPECT_RATIO;
        Vec3 center = origin.add(direction.scale(config.coneLength));
        Vec3 horizontal = basis.right.scale(halfWidth);
        Vec3 vertical = basis.up.scale(halfHeight);
        Vec3 topLeft = center.subtract(horizontal).add(vertical);
        Vec3 topRight = center.add(horizontal).add(vertical);
        Vec3 bottomRight = center.add(horizontal).subtract(vertical);
        Vec3 bottomLeft = center.subtract(horizontal).subtract(vertical);
        float width = (float) config.coneThickness;
        int rayOpacity = Math.max(32, config.coneOpacity - 45);

        // The tint is only added for positive opacity; its corners are biased and made
        // camera-relative here because Fill does not go through addLine.
        if (config.fovMirrorTintOpacity > 0) {
            fills.add(new Fill(
                    biasTowardCamera(topLeft, camera).subtract(camera),
                    biasTowardCamera(topRight, camera).subtract(camera),
                    biasTowardCamera(bottomRight, camera).subtract(camera),
                    biasTowardCamera(bottomLeft, camera).subtract(camera),
                    config.coneColor,
                    config.fovMirrorTintOpacity
            ));
        }
        addSurfaceBiasedLine(output, camera, topLeft, topRight, config.coneColor, config.coneOpacity, width);
        addSurfaceBiasedLine(output, camera, topRight, bottomRight, config.coneColor, config.coneOpacity, width);
        addSurfaceBiasedLine(output, camera, bottomRight, bottomLeft, config.coneColor, config.coneOpacity, width);
        addSurfaceBiasedLine(output, camera, bottomLeft, topLeft, config.coneColor, config.coneOpacity, width);
        addSurfaceBiasedLine(output, camera, origin, topLeft, config.coneColor, rayOpacity, width);
        addSurfaceBiasedLine(output, camera, origin, topRight, config.coneColor, rayOpacity, width);
        addSurfaceBiasedLine(output, camera, origin, bottomRight, config.coneColor, rayOpacity, width);
        addSurfaceBiasedLine(output, camera, origin, bottomLeft, config.coneColor, rayOpacity, width);
    }

    /**
     * Segment n lies n/24 of a full turn around the center, so segments 0 and 24 coincide and the
     * ring closes.
     */
    private static Vec3 conePoint(Vec3 center, Basis basis, double radius, int segment) {
        double angle = Math.PI * 2 * segment / CONE_SEGMENTS;
        return center
                .add(basis.right.scale(Math.cos(angle) * radius))
                .add(basis.up.scale(Math.sin(angle) * radius));
    }

    private static void addSurfaceBiasedLine(List<Line> output, Vec3 camera, Vec3 start, Vec3 end, int rgb, int alpha, float width) {
        addLine(output, camera, biasTowardCamera(start, camera), biasTowardCamera(end, camera), rgb, alpha, width);
    }

    // Nudges a point slightly toward the camera so it is not hidden inside surfaces.
    private static Vec3 biasTowardCamera(Vec3 point, Vec3 camera) {
        Vec3 towardCamera = camera.subtract(point);
        // A point sitting at the camera has no direction toward it and is returned unchanged.
        return towardCamera.lengthSqr() < 1.0E-10 ? point : point.add(towardCamera.normalize().scale(SURFACE_BIAS));
    }

    /**
     * Subtracting the camera keeps coordinates small, so little precision is lost when draw casts
     * them to float.
     */
    private static void addLine(List<Line> output, Vec3 camera, Vec3 start, Vec3 end, int rgb, int alpha, float width) {
        output.add(new Line(start.subtract(camera), end.subtract(camera), rgb, alpha, width));
    }

    /**
     * Decides whether the local player's own indicator is shown: never, always, only outside
     * first-person view, or only while the debug screen is open.
     */
    private static boolean shouldShowSelf(Minecraft minecraft, IndicatorConfig config) {
        return switch (config.selfDisplayMode) {
            case NEVER -> false;
            case ALWAYS -> true;
            case THIRD_PERSON -> !minecraft.options.getCameraType().isFirstPerson();
            case DEBUG_SCREEN -> minecraft.getDebugOverlay().showDebugScreen();
        };
    }

    private static boolean disabledByServerSafety(Minecraft minecraft, ClientLevel level, IndicatorConfig config) {
        // Singleplayer is never disabled; otherwise the mode decides.
        if (minecraft.isSingleplayer()) return false;
        return switch (config.serverSafetyMode) {
            case ALWAYS_DISABLE -> true;
            case NEVER_DISABLE -> false;
            // Scans every other player on each extract call, and disables all indicators while any
            // of them is using a projectile weapon or a trident.
            case AIMED_PROJECTILE -> level.players().stream().anyMatch(player -> player != minecraft.player
                    && player.isUsingItem()
                    && (player.getUseItem().getItem() instanceof ProjectileWeaponItem
                    || player.getUseItem().is(Items.TRIDENT)));
        };
    }

    private record Basis(Vec3 right, Vec3 up) {
        private static Basis from(Vec3 direction) {
            // Near vertical looks (|y| > 0.96), a cross product with world up would nearly vanish,
            // so the x axis is used as the reference instead.
            Vec3 reference = Math.abs(direction.y) > 0.96 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 right = direction.cross(reference).normalize();
            // Crossing right with direction gives an up axis perpendicular to both, which
            // completes a basis across the view plane.
            Vec3 up = right.cross(direction).normalize();
            return new Basis(right, up);
        }
    }

    /**
     * The lists hold camera-relative geometry for one call of extract; isEmpty lets draw return
     * early.
     */
    public record Frame(List<Line> lines, List<Fill> fills) {
        public static final Frame EMPTY = new Frame(List.of(), List.of());

        public boolean isEmpty() {
            return lines.isEmpty() && fills.isEmpty();
        }
    }

    /**
     * start and end are relative to the camera; rgb is packed 0xRRGGBB, and alpha is passed to
     * setColor as a 0–255 int.
     */
    public record Line(Vec3 start, Vec3 end, int rgb, int alpha, float width) {
    }

    /**
     * Corners are camera-relative and already biased toward the camera; draw emits them in the
     * order top-left, bottom-left, bottom-right, top-right.
     */
    public record Fill(Vec3 topLeft, Vec3 topRight, Vec3 bottomRight, Vec3 bottomLeft, int rgb, int alpha) {
    }
}
