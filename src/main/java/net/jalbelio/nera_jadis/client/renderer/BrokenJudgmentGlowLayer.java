/*
 * Draws a second, emissive pass of the Broken Judgment handle model after the base item render.
 * The layer looks up a glowmask texture, opens an eyes() buffer for it and has its parent renderer
 * re-render the same baked model at full brightness.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.BrokenJudgmentHandleItem;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Render layer: re-renders the handle model at full brightness with the glowmask texture.
 */
public final class BrokenJudgmentGlowLayer extends GeoRenderLayer<BrokenJudgmentHandleItem> {
    /**
     * Namespace and path of the glowmask texture drawn by this layer.
     */
    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "nera_jadis", "textures/item/broken_judgment_glowmask.png");

    /**
     * Accepts only the handle renderer, so the layer cannot be attached to another item renderer.
     */
    public BrokenJudgmentGlowLayer(BrokenJudgmentHandleRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, BrokenJudgmentHandleItem animatable, BakedGeoModel bakedModel,
                       @Nullable RenderType renderType, MultiBufferSource bufferSource,
                       @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // The incoming renderType and buffer are not used; the glow pass always draws into its own
        // eyes() buffer for the glow texture.
        RenderType glowRenderType = RenderType.eyes(GLOW_TEXTURE);
        VertexConsumer glowBuffer = bufferSource.getBuffer(glowRenderType);
        // The same baked model and pose are re-rendered, so the glow lines up with the base pass,
        // lit at FULL_BRIGHT.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType, glowBuffer,
                partialTick, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFFFF);
    }
}
