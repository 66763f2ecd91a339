// Stand-in for com.mojang.blaze3d.systems.RenderSystem: GL state calls; there is no GL here, so they do nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void depthMask(boolean write) {
    }

    /**
     * The supplier is never called, unlike the real method.
     */
    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
