/*
 * Draws the rock cannon projectile with GeckoLib, with no shadow, turned to the entity's yaw and
 * pitch and pivoting about the animation locator.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.jalbelio.nera_jadis.client.model.RockCannonProjectileModel;
import net.jalbelio.nera_jadis.entity.RockCannonProjectileEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RockCannonProjectileRenderer extends GeoEntityRenderer<RockCannonProjectileEntity> {
	public RockCannonProjectileRenderer(EntityRendererProvider.Context context) {
		super(context, new RockCannonProjectileModel());
		this.shadowRadius = 0.0F;
	}

	@Override
	protected void applyRotations(RockCannonProjectileEntity animatable, PoseStack poseStack, float ageInTicks,
			float rotationYaw, float partialTick, float nativeScale) {
		// Face the direction set by setPose (yaw from +Z towards +X, pitch upwards), centred on the animation locator.
		poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYRot()));
		// Negated X rotation, so an X rotation of -20 turns the pose by +20 degrees about X.
		poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getXRot()));
		// Applied after the rotations on the stack, so it acts on vertices first: the locator
		// lands on the entity origin and the rotations pivot about it.
		poseStack.translate(0.0, -RockCannonProjectileEntity.ANIMATION_LOCATOR_Y, 0.0);
	}
}
