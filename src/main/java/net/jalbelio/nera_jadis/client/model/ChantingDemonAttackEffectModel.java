/*
 * Provides GeckoLib resources for the chanting demon attack effect entity. The model and animation
 * are fixed, and the texture is swapped per frame from a sequence of eleven numbered images chosen
 * by the entity's render frame.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalbelio.nera_jadis.entity.ChantingDemonAttackEffectEntity;

import software.bernie.geckolib.model.GeoModel;

public final class ChantingDemonAttackEffectModel extends GeoModel<ChantingDemonAttackEffectEntity> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/chanting_demon_attack.geo.json");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");
	/**
	 * Holds frames 0 through 10, filled once by the static block below.
	 */
	private static final ResourceLocation[] FRAMES = new ResourceLocation[11];

	static {
		for (int frame = 0; frame < FRAMES.length; frame++) {
			FRAMES[frame] = ResourceLocation.fromNamespaceAndPath(
				"nera_jadis",
				"textures/entity/chanting_demon_attack_frame_" + frame + ".png"
			);
		}
	}

	@Override
	public ResourceLocation getModelResource(ChantingDemonAttackEffectEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ChantingDemonAttackEffectEntity animatable) {
		// The frame index is clamped, so an out-of-range value shows the nearest end frame. For
		// example, 14 shows frame 10 and -1 shows frame 0.
		return FRAMES[Mth.clamp(animatable.getRenderFrame(), 0, FRAMES.length - 1)];
	}

	@Override
	public ResourceLocation getAnimationResource(ChantingDemonAttackEffectEntity animatable) {
		return ANIMATION;
	}
}
