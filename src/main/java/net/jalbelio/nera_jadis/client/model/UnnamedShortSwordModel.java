/*
 * Supplies GeckoLib with the fixed geometry, texture and animation for the unnamed short sword
 * item, and overrides the render type so the sword is drawn as an entity cutout. Every lookup
 * ignores the item instance passed in.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.UnnamedShortSwordItem;

import software.bernie.geckolib.model.GeoModel;

public final class UnnamedShortSwordModel extends GeoModel<UnnamedShortSwordItem> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/unnamed_short_sword.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/unnamed_short_sword.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/unnamed_short_sword.animation.json");

	@Override
	public ResourceLocation getModelResource(UnnamedShortSwordItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(UnnamedShortSwordItem animatable) {
		return TEXTURE;
	}

	/**
	 * A cutout render type draws each texel fully or discards it, with no blending of partly
	 * transparent pixels. It uses whichever texture location the caller passes in.
	 */
	@Override
	public RenderType getRenderType(UnnamedShortSwordItem animatable, ResourceLocation texture) {
		return RenderType.entityCutout(texture);
	}

	@Override
	public ResourceLocation getAnimationResource(UnnamedShortSwordItem animatable) {
		return ANIMATION;
	}
}
