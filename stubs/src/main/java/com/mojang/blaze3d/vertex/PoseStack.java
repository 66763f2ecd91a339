// Stand-in for com.mojang.blaze3d.vertex.PoseStack: a stack of poses that counts its pushes; transforms do nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth <= 0) {
            throw new IllegalStateException("PoseStack underflow: popPose without a matching pushPose");
        }
        depth--;
    }

    public void translate(double x, double y, double z) {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Quaternionf rotation) {
    }
}
