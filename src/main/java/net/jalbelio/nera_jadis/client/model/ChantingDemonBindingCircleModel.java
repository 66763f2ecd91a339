/*
 * Supplies GeckoLib resources for the binding circle entity, which has two texture sequences, one
 * for appearing and one for disappearing. The entity's phase selects the sequence and its texture
 * frame selects the image within it. The model and animation stay fixed.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingCircleEntity;

import software.bernie.geckolib.model.GeoModel;

public final class ChantingDemonBindingCircleModel extends GeoModel<ChantingDemonBindingCircleEntity> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/chanting_demon_binding_circle.geo.json");
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/judgment.animation.json");
	/**
	 * Both array sizes come from the entity's frame-count constants, so changing a count there
	 * changes how many texture paths are built here. The matching image files must exist.
	 */
	private static final ResourceLocation[] APPEAR = new ResourceLocation[ChantingDemonBindingCircleEntity.APPEAR_FRAME_COUNT];
	private static final ResourceLocation[] DISAPPEAR = new ResourceLocation[ChantingDemonBindingCircleEntity.DISAPPEAR_FRAME_COUNT];

	static {
		for (int frame = 0; frame < APPEAR.length; frame++) {
			APPEAR[frame] = resource("textures/entity/binding_circle_appear_" + frame + ".png");
		}
		for (int frame = 0; frame < DISAPPEAR.length; frame++) {
			DISAPPEAR[frame] = resource("textures/entity/binding_circle_disappear_" + frame + ".png");
		}
	}

	@Override
	public ResourceLocation getModelResource(ChantingDemonBindingCircleEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ChantingDemonBindingCircleEntity animatable) {
		// Only the DISAPPEARING phase uses the disappear sequence; any other phase falls through
		// to the appear sequence.
		if (animatable.getPhase() == ChantingDemonBindingCircleEntity.DISAPPEARING) {
			// The clamp keeps a frame index past the end on the last image rather than throwing. A
			// negative index shows the first image.
			return DISAPPEAR[Mth.clamp(animatable.getTextureFrame(), 0, DISAPPEAR.length - 1)];
		}
		return APPEAR[Mth.clamp(animatable.getTextureFrame(), 0, APPEAR.length - 1)];
	}

	@Override
	public ResourceLocation getAnimationResource(ChantingDemonBindingCircleEntity animatable) {
		return ANIMATION;
	}

	/**
	 * Prefixes every path with the mod's namespace.
	 */
	private static ResourceLocation resource(String path) {
		return ResourceLocation.fromNamespaceAndPath("nera_jadis", path);
	}
}
