package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.jalbelio.nera_jadis.client.model.JudgmentSwordEffectModel;
import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the giant Judgment sword that descends onto a target, blade pointing down.
 */
public final class JudgmentSwordEffectRenderer extends GeoEntityRenderer<JudgmentSwordEffectEntity> {
	public JudgmentSwordEffectRenderer(EntityRendererProvider.Context context) {
		super(context, new JudgmentSwordEffectModel());
		this.shadowRadius = 0.0F;
	}

	@Override
	protected void applyRotations(JudgmentSwordEffectEntity animatable, PoseStack poseStack, float ageInTicks,
			float rotationYaw, float partialTick, float nativeScale) {
		// Turn to the entity's yaw, then flip the sword a half turn about X so the blade points down.
		poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYRot()));
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
	}
}
