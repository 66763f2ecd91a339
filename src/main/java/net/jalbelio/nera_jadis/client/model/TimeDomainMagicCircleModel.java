/*
 * Maps the time domain magic circle entity to one fixed geometry, texture and animation under the
 * nera_jadis namespace. Each lookup ignores the entity passed in and returns the same location, so
 * all circles share these assets and differ only in their animation state.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.TimeDomainMagicCircleEntity;

import software.bernie.geckolib.model.GeoModel;

public final class TimeDomainMagicCircleModel extends GeoModel<TimeDomainMagicCircleEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/time_domain_magic_circle.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/time_domain_magic_circle.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/time_domain_magic_circle.animation.json");

	@Override
	public ResourceLocation getModelResource(TimeDomainMagicCircleEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(TimeDomainMagicCircleEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(TimeDomainMagicCircleEntity animatable) {
		return ANIMATION;
	}
}
