/*
 * Supplies GeckoLib with the fixed geometry, texture and animation for the sky spear item and
 * draws it with a cutout render type instead of the model's default. The animation file is the
 * sky_spear_player one rather than a file named after the geometry.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.item.SkySpearItem;

import software.bernie.geckolib.model.GeoModel;

public final class SkySpearModel extends GeoModel<SkySpearItem> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/sky_spear.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/sky_spear.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/sky_spear_player.animation.json");

	@Override
	public ResourceLocation getModelResource(SkySpearItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(SkySpearItem animatable) {
		return TEXTURE;
	}

	/**
	 * Texels are either drawn fully or discarded, with no blending. The texture argument is used
	 * exactly as the renderer passes it in.
	 */
	@Override
	public RenderType getRenderType(SkySpearItem animatable, ResourceLocation texture) {
		return RenderType.entityCutout(texture);
	}

	@Override
	public ResourceLocation getAnimationResource(SkySpearItem animatable) {
		return ANIMATION;
	}
}
