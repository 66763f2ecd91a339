/*
 * Points GeckoLib at the broken judgment model and texture for the broken judgment handle item. It
 * reuses the judgment animation file.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.BrokenJudgmentHandleItem;

import software.bernie.geckolib.model.GeoModel;

public final class BrokenJudgmentHandleModel extends GeoModel<BrokenJudgmentHandleItem> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/broken_judgment.geo.json");
	private static final ResourceLocation TEXTURE =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/broken_judgment.png");

	@Override
	public ResourceLocation getModelResource(BrokenJudgmentHandleItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(BrokenJudgmentHandleItem animatable) {
		return TEXTURE;
	}

	/**
	 * This location is built on every call instead of being held in a constant like the model and
	 * texture.
	 */
	@Override
	public ResourceLocation getAnimationResource(BrokenJudgmentHandleItem animatable) {
		return ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");
	}
}
