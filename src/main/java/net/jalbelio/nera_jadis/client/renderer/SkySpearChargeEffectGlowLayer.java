/*
 * Adds an emissive pass to the sky spear charge effect: on every frame the effect is drawn, render
 * redraws its baked GeckoLib model with the glowmask texture at full brightness.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Render layer: re-renders the sky spear charge effect at full brightness with the glowmask texture.
 */
public final class SkySpearChargeEffectGlowLayer extends GeoRenderLayer<SkySpearChargeEffectEntity> {
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis",
			"textures/entity/sky_spear_charge_effect_glowmask.png");

	public SkySpearChargeEffectGlowLayer(SkySpearChargeEffectRenderer renderer) {
		super(renderer);
	}

	@Override
	public void render(PoseStack poseStack, SkySpearChargeEffectEntity animatable, BakedGeoModel bakedModel,
			@Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
			float partialTick, int packedLight, int packedOverlay) {
		// The eyes type is unlit and additive, so only the bright parts of the glowmask show over
		// the main pass.
		RenderType glow = RenderType.eyes(GLOW_TEXTURE);
		// The passed-in buffer is for the main pass, so one is fetched for the glow type; -1
		// leaves the texture untinted.
		this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
				glow, bufferSource.getBuffer(glow), partialTick,
				LightTexture.FULL_BRIGHT, packedOverlay, -1);
	}
}
