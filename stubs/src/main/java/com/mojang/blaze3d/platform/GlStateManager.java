// Stand-in for com.mojang.blaze3d.platform.GlStateManager: the blend factor names used with RenderSystem.blendFunc.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    /** Blend source factors. */
    public enum SourceFactor {
        ZERO,
        ONE,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }

    /** Blend destination factors. */
    public enum DestFactor {
        ZERO,
        ONE,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }
}
