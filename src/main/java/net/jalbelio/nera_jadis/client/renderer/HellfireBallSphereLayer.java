/*
 * A GeckoLib layer that draws only the sphere part of the hellfire ball model, in two passes:
 * first a cutout pass using the entity's own light, then an emissive eyes pass at full brightness.
 * It uses HellfireBallModel to switch bone visibility: the sphere is shown before the passes and
 * the flames are restored afterwards.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.HellfireBallModel;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class HellfireBallSphereLayer extends GeoRenderLayer<HellfireBallEntity> {
	private static final ResourceLocation SPHERE_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/hellfire_sphere.png");
	private static final ResourceLocation SPHERE_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/hellfire_sphere_glow.png");

	public HellfireBallSphereLayer(HellfireBallRenderer renderer) {
		super(renderer);
	}

	@Override
	public void render(PoseStack poseStack, HellfireBallEntity animatable, BakedGeoModel bakedModel,
			@Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
			float partialTick, int packedLight, int packedOverlay) {
		// The cast assumes the renderer's model is a HellfireBallModel; the constructor only
		// accepts a HellfireBallRenderer.
		HellfireBallModel model = (HellfireBallModel) this.getGeoModel();
		model.showSphereOnly(bakedModel);
		// The finally block restores flames-only visibility even if a pass throws, so the shared
		// baked model is never left in sphere-only state.
		try {
			RenderType base = RenderType.entityCutoutNoCull(SPHERE_TEXTURE);
			this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
					base, bufferSource.getBuffer(base), partialTick,
					packedLight, packedOverlay, -1);

			// Colour -1 sets every ARGB bit, so both textures are drawn untinted and fully opaque.
			RenderType glow = RenderType.eyes(SPHERE_GLOW_TEXTURE);
			this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
					glow, bufferSource.getBuffer(glow), partialTick,
					LightTexture.FULL_BRIGHT, packedOverlay, -1);
		} finally {
			model.showFlamesOnly(bakedModel);
		}
	}

}
