/*
 * Provides a fixed set of resources for the friend model. The texture is taken from the block
 * texture folder.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * The type parameter lets the same model class serve any GeckoLib animatable. Every instance
 * returns the same three locations.
 */
public final class FriendModel<T extends GeoAnimatable> extends GeoModel<T> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/friend.geo.json");
	private static final ResourceLocation TEXTURE =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/block/friend.png");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/friend.animation.json");

	@Override
	public ResourceLocation getModelResource(T animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(T animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(T animatable) {
		return ANIMATION;
	}
}
