/*
 * Points GeckoLib at the fixed geometry, texture and animation files that draw the rock cannon
 * projectile entity, returning the same three nera_jadis locations whichever instance is being
 * rendered.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.RockCannonProjectileEntity;

import software.bernie.geckolib.model.GeoModel;

public final class RockCannonProjectileModel extends GeoModel<RockCannonProjectileEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/rock_cannon_projectile.geo.json");
	/**
	 * This texture name does not follow the rock_cannon_projectile naming used by the geometry and
	 * animation, so renaming assets means updating this path on its own.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/entity/yanpaodan.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/rock_cannon_projectile.animation.json");

	@Override
	public ResourceLocation getModelResource(RockCannonProjectileEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(RockCannonProjectileEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(RockCannonProjectileEntity animatable) {
		return ANIMATION;
	}
}
