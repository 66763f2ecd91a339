// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: counts the vertices written into it; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertexCount;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }
}
