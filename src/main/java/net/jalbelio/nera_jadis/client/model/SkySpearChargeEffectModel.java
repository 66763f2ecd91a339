/*
 * Maps the sky spear charge effect entity to a fixed geometry, texture and animation under the
 * nera_jadis namespace. The same three locations are returned for every instance, so all instances
 * render with the same assets and play animations from the same file. Per-instance differences
 * have to come from the entity's own animation state, not from this lookup.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;

import software.bernie.geckolib.model.GeoModel;

public final class SkySpearChargeEffectModel extends GeoModel<SkySpearChargeEffectEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/sky_spear_charge_effect.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/sky_spear_charge_effect.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/sky_spear_charge_effect.animation.json");

	@Override
	public ResourceLocation getModelResource(SkySpearChargeEffectEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(SkySpearChargeEffectEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(SkySpearChargeEffectEntity animatable) {
		return ANIMATION;
	}
}
