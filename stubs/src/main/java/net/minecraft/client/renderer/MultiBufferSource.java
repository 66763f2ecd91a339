// Stand-in for net.minecraft.client.renderer.MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** A source that keeps one counting buffer per render type asked for. */
    static BufferSource immediate() {
        return new BufferSource();
    }

    /** Buffers by render type; endBatch forgets them. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType,
                ignored -> new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY));
        }

        public void endBatch() {
            buffers.clear();
        }
    }
}
