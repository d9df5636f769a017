// Stand-in for Minecraft's MultiBufferSource: the buffer source keeps each batch that endBatch draws, to be read back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Batch> building = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, Batch::new);
        }

        /** An empty batch draws nothing. */
        public void endBatch(RenderType renderType) {
            Batch batch = building.remove(renderType);
            if (batch != null && !batch.vertices.isEmpty()) {
                drawn.add(batch);
            }
        }

        /** Host part: the batches drawn so far, in order. */
        public List<Batch> drawn() {
            return drawn;
        }
    }

    /** Host part: one drawn batch of vertices. */
    final class Batch implements VertexConsumer {
        public final RenderType renderType;
        public final List<Vertex> vertices = new ArrayList<>();

        private Batch(RenderType renderType) {
            this.renderType = renderType;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            // Pose is ignored, so positions stay untransformed; Minecraft applies its matrix.
            vertices.add(new Vertex(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            last().color = alpha << 24 | red << 16 | green << 8 | blue;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            // The normal is dropped here; Minecraft transforms and stores it.
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            last().lineWidth = width;
            return this;
        }

        private Vertex last() {
            return vertices.get(vertices.size() - 1);
        }
    }

    /** Host part: a vertex's position, ARGB colour and line width (0 where unset). */
    final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float lineWidth;

        private Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f) #%08X%s", x, y, z, color,
                    lineWidth > 0 ? " width " + lineWidth : "");
        }
    }
}
