/*
 * Supplies GeckoLib resources for the judgment sword item. The model and animation are fixed, and
 * the texture switches to a restricted variant whenever the item reports that it is restricted.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;

import software.bernie.geckolib.model.GeoModel;

public final class JudgmentModel extends GeoModel<JudgmentSwordItem> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/judgment.geo.json");
	private static final ResourceLocation TEXTURE =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/judgment.png");
	private static final ResourceLocation RESTRICTED_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/restricted_judgment.png");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");

	@Override
	public ResourceLocation getModelResource(JudgmentSwordItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(JudgmentSwordItem animatable) {
		// The texture is chosen again on every call from the item's isRestricted flag, so a change
		// to that flag shows up the next time the texture is looked up.
		return animatable.isRestricted() ? RESTRICTED_TEXTURE : TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(JudgmentSwordItem animatable) {
		return ANIMATION;
	}
}
