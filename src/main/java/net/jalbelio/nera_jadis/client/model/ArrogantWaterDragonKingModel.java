/*
 * Supplies GeckoLib with fixed model, texture and animation locations for the arrogant water
 * dragon king item, whatever the item instance. It also renders with a cutout render type built
 * from the texture GeckoLib passes in.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;

import software.bernie.geckolib.model.GeoModel;

public final class ArrogantWaterDragonKingModel extends GeoModel<ArrogantWaterDragonKingItem> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/arrogant_water_dragon_king.geo.json");
	private static final ResourceLocation TEXTURE =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/arrogant_water_dragon_king.png");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/arrogant_water_dragon_king.animation.json");

	@Override
	public ResourceLocation getModelResource(ArrogantWaterDragonKingItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ArrogantWaterDragonKingItem animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(ArrogantWaterDragonKingItem animatable) {
		return ANIMATION;
	}

	/**
	 * Cutout rendering discards transparent pixels instead of blending them, so any partially
	 * transparent areas of the texture become either fully shown or fully hidden.
	 */
	@Override
	public RenderType getRenderType(ArrogantWaterDragonKingItem animatable, ResourceLocation texture) {
		return RenderType.entityCutout(texture);
	}
}
