/*
 * Draws the hellfire ball with GeckoLib in two passes: the main pass, set to flames only and drawn
 * with the eyes render type, and HellfireBallSphereLayer added in the constructor for the sphere.
 * applyRotations turns the model to the entity's yaw and pitch and pivots it about the animation
 * locator.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.HellfireBallModel;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the hellfire ball: the main pass draws the flames, {@link HellfireBallSphereLayer} the sphere.
 */
public final class HellfireBallRenderer extends GeoEntityRenderer<HellfireBallEntity> {
	public HellfireBallRenderer(EntityRendererProvider.Context context) {
		super(context, new HellfireBallModel());
		// Render layers run after the main pass, on the same model.
		this.addRenderLayer(new HellfireBallSphereLayer(this));
		// No ground shadow is drawn.
		this.shadowRadius = 0.0F;
	}

	/**
	 * Resets the model to flames only on every frame, not once, so the main pass always starts
	 * from that state.
	 */
	@Override
	public void render(HellfireBallEntity animatable, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		((HellfireBallModel) this.getGeoModel()).showFlamesOnly();
		super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	protected void applyRotations(HellfireBallEntity animatable, PoseStack poseStack, float ageInTicks,
			float rotationYaw, float partialTick, float nativeScale) {
		// Face the direction set by setPose (yaw from +Z towards +X, pitch upwards), centred on the animation locator.
		poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYRot()));
		// The angle is the negated X rotation: an X rotation of -30 turns the pose by +30 degrees
		// about X.
		poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getXRot()));
		// Applied last, so vertices are shifted first: the locator point moves to the entity
		// origin and both rotations pivot about it.
		poseStack.translate(0.0, -HellfireBallEntity.ANIMATION_LOCATOR_Y, 0.0);
	}

	@Override
	public RenderType getRenderType(HellfireBallEntity animatable, ResourceLocation texture,
			@Nullable MultiBufferSource bufferSource, float partialTick) {
		// The main pass is unlit and additive, like the glow layers.
		return RenderType.eyes(texture);
	}
}
