// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: the chained vertex builder; defaults accept and drop data.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f transformed = pose.transformPosition(new Vector3f(x, y, z));
        return addVertex(transformed.x, transformed.y, transformed.z);
    }

    /**
     * The colour, UV and light setters drop their data by default here; in Minecraft these setters
     * are abstract.
     */
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }
}
