/*
 * Supplies GeckoLib resources for the chanting demon slash entity. It uses its own model and
 * animation files and a fifteen-image texture sequence indexed by the entity's texture frame.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalbelio.nera_jadis.entity.ChantingDemonSlashEntity;

import software.bernie.geckolib.model.GeoModel;

public final class ChantingDemonSlashModel extends GeoModel<ChantingDemonSlashEntity> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/zhanji.geo.json");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/zhanji.animation.json");
	/**
	 * Fifteen frames, indices 0 to 14, built once by the static block below.
	 */
	private static final ResourceLocation[] FRAMES = new ResourceLocation[15];

	static {
		for (int frame = 0; frame < FRAMES.length; frame++) {
			FRAMES[frame] = ResourceLocation.fromNamespaceAndPath(
				"nera_jadis",
				"textures/entity/zhanji_frame_" + frame + ".png"
			);
		}
	}

	@Override
	public ResourceLocation getModelResource(ChantingDemonSlashEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ChantingDemonSlashEntity animatable) {
		// Clamping means a texture frame of 20 shows frame 14 and a negative one shows frame 0.
		return FRAMES[Mth.clamp(animatable.getTextureFrame(), 0, FRAMES.length - 1)];
	}

	@Override
	public ResourceLocation getAnimationResource(ChantingDemonSlashEntity animatable) {
		return ANIMATION;
	}
}
