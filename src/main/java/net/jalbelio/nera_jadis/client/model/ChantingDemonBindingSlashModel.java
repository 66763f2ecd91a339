/*
 * Supplies GeckoLib resources for the binding slash entity. A fixed model and animation are paired
 * with a numbered texture sequence whose length is taken from the entity's FRAME_COUNT, and the
 * image is picked by the entity's texture frame.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingSlashEntity;

import software.bernie.geckolib.model.GeoModel;

public final class ChantingDemonBindingSlashModel extends GeoModel<ChantingDemonBindingSlashEntity> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/chanting_demon_binding_slash.geo.json");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");
	/**
	 * Sized from the entity's constant, so the entity and this model agree on how many frame
	 * images exist.
	 */
	private static final ResourceLocation[] FRAMES = new ResourceLocation[ChantingDemonBindingSlashEntity.FRAME_COUNT];

	static {
		for (int frame = 0; frame < FRAMES.length; frame++) {
			FRAMES[frame] = ResourceLocation.fromNamespaceAndPath(
				"nera_jadis",
				"textures/entity/binding_slash_frame_" + frame + ".png"
			);
		}
	}

	@Override
	public ResourceLocation getModelResource(ChantingDemonBindingSlashEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ChantingDemonBindingSlashEntity animatable) {
		// The index is clamped to 0..FRAME_COUNT-1, so an index outside that range repeats the
		// first or last image.
		return FRAMES[Mth.clamp(animatable.getTextureFrame(), 0, FRAMES.length - 1)];
	}

	@Override
	public ResourceLocation getAnimationResource(ChantingDemonBindingSlashEntity animatable) {
		return ANIMATION;
	}
}
