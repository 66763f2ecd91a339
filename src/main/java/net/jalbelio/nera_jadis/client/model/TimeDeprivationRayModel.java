/*
 * Maps the time deprivation ray entity to one fixed geometry, texture and animation under the
 * nera_jadis namespace. The same three locations are returned for every instance, so any variation
 * in how a ray looks has to come from the entity's animation state and not from this lookup.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.TimeDeprivationRayEntity;

import software.bernie.geckolib.model.GeoModel;

public final class TimeDeprivationRayModel extends GeoModel<TimeDeprivationRayEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/time_deprivation_ray.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/time_deprivation_ray.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/time_deprivation_ray.animation.json");

	@Override
	public ResourceLocation getModelResource(TimeDeprivationRayEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(TimeDeprivationRayEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(TimeDeprivationRayEntity animatable) {
		return ANIMATION;
	}
}
