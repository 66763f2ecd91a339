/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the shield entity, and on
 * each run of the custom animation hook shows or hides individual shield bones according to a
 * bitmask read from the entity. The entity owns both the mask and the table that maps slots to
 * bone names, so this model only turns bits into bone visibility.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.LifeArbitrationShieldEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class LifeArbitrationShieldModel extends GeoModel<LifeArbitrationShieldEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/life_arbitration_shield.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/life_arbitration_shield.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/life_arbitration_shield.animation.json");

	@Override
	public ResourceLocation getModelResource(LifeArbitrationShieldEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(LifeArbitrationShieldEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(LifeArbitrationShieldEntity animatable) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(LifeArbitrationShieldEntity animatable, long instanceId, AnimationState<LifeArbitrationShieldEntity> animationState) {
		// Hide the bone of every shield whose bit is not set in the active mask
		int activeMask = animatable.getActiveShieldMask();
		for (int slot = 0; slot < LifeArbitrationShieldEntity.SHIELD_COUNT; slot++) {
			// Bit n of the mask controls slot n. With at least three slots, a mask of 5 (binary
			// 101) shows slots 0 and 2 and hides slot 1.
			boolean hidden = (activeMask & (1 << slot)) == 0;
			// A bone name that is missing from the loaded geometry is skipped without error.
			getBone(LifeArbitrationShieldEntity.SHIELD_BONES[slot]).ifPresent(bone -> bone.setHidden(hidden));
		}
	}
}
