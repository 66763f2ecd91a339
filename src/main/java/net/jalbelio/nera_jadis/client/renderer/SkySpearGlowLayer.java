/*
 * Adds a conditional emissive pass to the sky spear item's GeckoLib model. Each frame render asks
 * SkySpearItemRenderer for the stack being drawn and, only while isChargingGlow holds for it,
 * redraws the baked model with the glowmask at full brightness.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.jalbelio.nera_jadis.item.SkySpearItem;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Render layer: while the sky spear charges, re-renders it at full brightness with its glowmask texture.
 */
public final class SkySpearGlowLayer extends GeoRenderLayer<SkySpearItem> {
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis",
			"textures/item/sky_spear_glowmask.png");

	/**
	 * Typed as SkySpearItemRenderer so getCurrentItemStack can be called.
	 */
	private final SkySpearItemRenderer itemRenderer;

	public SkySpearGlowLayer(SkySpearItemRenderer renderer) {
		super(renderer);
		this.itemRenderer = renderer;
	}

	@Override
	public void render(PoseStack poseStack, SkySpearItem animatable, BakedGeoModel bakedModel,
			@Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
			float partialTick, int packedLight, int packedOverlay) {
		ItemStack stack = this.itemRenderer.getCurrentItemStack();
		// No stack, or a stack not charging, leaves only the normal model; the glow follows the
		// stack's state frame by frame.
		if (stack == null || !SkySpearItem.isChargingGlow(stack)) {
			return;
		}
		RenderType glowRenderType = RenderType.eyes(GLOW_TEXTURE);
		// Drawn into the glow type's own buffer with full-bright light and an untinted colour,
		// over the normal pass.
		this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowRenderType,
				bufferSource.getBuffer(glowRenderType), partialTick, LightTexture.FULL_BRIGHT, packedOverlay, -1);
	}
}
