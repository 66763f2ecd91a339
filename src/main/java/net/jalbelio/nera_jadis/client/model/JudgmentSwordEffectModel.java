/*
 * Maps the sword effect entity to one fixed geometry, texture and animation, returning the same
 * three nera_jadis locations for every instance, so all instances share the same assets. The
 * geometry and animation use the judgment files, and the texture is read from the item texture
 * folder rather than the entity folder.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;

import software.bernie.geckolib.model.GeoModel;

public final class JudgmentSwordEffectModel extends GeoModel<JudgmentSwordEffectEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/judgment.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nera_jadis", "textures/item/judgment.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");

	@Override
	public ResourceLocation getModelResource(JudgmentSwordEffectEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(JudgmentSwordEffectEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(JudgmentSwordEffectEntity animatable) {
		return ANIMATION;
	}
}
