/*
 * Renders the time domain magic circle entity through GeckoLib with its model, no shadow, and the
 * emissive eyes render type.
 */
package net.jalbelio.nera_jadis.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.client.model.TimeDomainMagicCircleModel;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class TimeDomainMagicCircleRenderer extends GeoEntityRenderer<TimeDomainMagicCircleEntity> {
	public TimeDomainMagicCircleRenderer(EntityRendererProvider.Context context) {
		super(context, new TimeDomainMagicCircleModel());
		this.shadowRadius = 0.0F;
	}

	/**
	 * The empty body drops all of GeckoLib's default rotations, so the entity's yaw never turns
	 * the circle and the model keeps its own orientation.
	 */
	@Override
	protected void applyRotations(TimeDomainMagicCircleEntity animatable, PoseStack poseStack, float ageInTicks,
			float rotationYaw, float partialTick, float nativeScale) {
	}

	@Override
	public RenderType getRenderType(TimeDomainMagicCircleEntity animatable, ResourceLocation texture,
			@Nullable MultiBufferSource bufferSource, float partialTick) {
		// Eyes draws the circle's texture as emissive, independent of world light.
		return RenderType.eyes(texture);
	}
}
