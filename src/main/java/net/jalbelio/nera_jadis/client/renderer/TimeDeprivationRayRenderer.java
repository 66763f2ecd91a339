/*
 * Renders the time deprivation ray entity through GeckoLib with no shadow. It is aimed by the
 * entity's own yaw and pitch and always drawn with the emissive eyes render type.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.TimeDeprivationRayModel;
import net.jalbelio.nera_jadis.entity.TimeDeprivationRayEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class TimeDeprivationRayRenderer extends GeoEntityRenderer<TimeDeprivationRayEntity> {
	public TimeDeprivationRayRenderer(EntityRendererProvider.Context context) {
		super(context, new TimeDeprivationRayModel());
		this.shadowRadius = 0.0F;
	}

	/**
	 * Replaces GeckoLib's default rotations with a yaw turn about Y, then a pitch turn about X,
	 * both from the entity's current rotation without partial-tick interpolation. The final
	 * translate happens in the rotated frame and moves the model by minus the pivot. This puts the
	 * model point (0, PIVOT_Y, PIVOT_Z) at the entity origin, so the ray swings around that point.
	 */
	@Override
	protected void applyRotations(TimeDeprivationRayEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
		poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYRot()));
		poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
		poseStack.translate(0.0, -TimeDeprivationRayEntity.PIVOT_Y, -TimeDeprivationRayEntity.PIVOT_Z);
	}

	@Override
	public RenderType getRenderType(TimeDeprivationRayEntity animatable, ResourceLocation texture,
									@Nullable MultiBufferSource bufferSource, float partialTick) {
		// Eyes uses the entity texture as an emissive layer, so the ray looks the same in any
		// world light.
		return RenderType.eyes(texture);
	}
}
