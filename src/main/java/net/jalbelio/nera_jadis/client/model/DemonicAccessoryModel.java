/*
 * Chooses the model, texture and animation for a demonic accessory item from its accessory type:
 * glove, horn or torso. Each type has its own geometry and texture. Only the torso has its own
 * animation; the glove and horn share the judgment animation file.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.DemonicAccessoryItem;

import software.bernie.geckolib.model.GeoModel;

public final class DemonicAccessoryModel extends GeoModel<DemonicAccessoryItem> {
	private static final ResourceLocation GLOVE_MODEL =
		resource("geo/chanting_demon_glove.geo.json");
	private static final ResourceLocation HORN_MODEL =
		resource("geo/chanting_demon_horn.geo.json");
	private static final ResourceLocation TORSO_MODEL =
		resource("geo/chanting_demon_torso.geo.json");

	private static final ResourceLocation GLOVE_TEXTURE =
		resource("textures/item/chanting_demon_glove.png");
	private static final ResourceLocation HORN_TEXTURE =
		resource("textures/item/chanting_demon_horn.png");
	private static final ResourceLocation TORSO_TEXTURE =
		resource("textures/item/chanting_demon_torso.png");

	/**
	 * Used for every accessory type except the torso.
	 */
	private static final ResourceLocation STATIC_ANIMATION =
		resource("animations/judgment.animation.json");
	private static final ResourceLocation TORSO_ANIMATION =
		resource("animations/chanting_demon_torso.animation.json");

	@Override
	public ResourceLocation getModelResource(DemonicAccessoryItem animatable) {
		// The switch expression has no default, so adding a new accessory type will not compile
		// until it gets a case here and in the texture switch below.
		return switch (animatable.getAccessoryType()) {
			case GLOVE -> GLOVE_MODEL;
			case HORN -> HORN_MODEL;
			case TORSO -> TORSO_MODEL;
		};
	}

	@Override
	public ResourceLocation getTextureResource(DemonicAccessoryItem animatable) {
		return switch (animatable.getAccessoryType()) {
			case GLOVE -> GLOVE_TEXTURE;
			case HORN -> HORN_TEXTURE;
			case TORSO -> TORSO_TEXTURE;
		};
	}

	@Override
	public ResourceLocation getAnimationResource(DemonicAccessoryItem animatable) {
		// Only TORSO gets a dedicated animation. Any other type, including any added later, falls
		// back to the shared static animation without a compile error.
		return animatable.getAccessoryType() == DemonicAccessoryItem.Type.TORSO
			? TORSO_ANIMATION
			: STATIC_ANIMATION;
	}

	/**
	 * Static initialisers above call this helper to prefix the mod namespace.
	 */
	private static ResourceLocation resource(String path) {
		return ResourceLocation.fromNamespaceAndPath("nera_jadis", path);
	}
}
