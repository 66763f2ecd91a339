/*
 * Supplies GeckoLib resources for the hellfire ball entity and cycles through a 25-image flame
 * texture sequence, one image per tick. It can also hide or show four named bones, either on the
 * model's own bone lookup or on a given baked model. showFlamesOnly hides "123" and "456" and
 * shows "bone2" and "bone3", showSphereOnly does the reverse, and showAll shows all four.
 */
package net.jalbelio.nera_jadis.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public final class HellfireBallModel extends GeoModel<HellfireBallEntity> {
	private static final ResourceLocation MODEL =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "geo/hellfire_ball.geo.json");
	/**
	 * Twenty-five frames, indices 0 to 24, filled by the static block below.
	 */
	private static final ResourceLocation[] FLAME_FRAMES = new ResourceLocation[25];
	private static final ResourceLocation ANIMATION =
		ResourceLocation.fromNamespaceAndPath("nera_jadis", "animations/hellfire_ball.animation.json");

	static {
		for (int frame = 0; frame < FLAME_FRAMES.length; frame++) {
			FLAME_FRAMES[frame] = ResourceLocation.fromNamespaceAndPath(
				"nera_jadis",
				"textures/entity/hellfire_flame_frame_" + frame + ".png"
			);
		}
	}

	@Override
	public ResourceLocation getModelResource(HellfireBallEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(HellfireBallEntity animatable) {
		// The frame index advances once per tick and wraps around; for example, tick 27 shows
		// frame 2. floorMod keeps the result in range even for a negative count.
		return FLAME_FRAMES[Math.floorMod(animatable.tickCount, FLAME_FRAMES.length)];
	}

	@Override
	public ResourceLocation getAnimationResource(HellfireBallEntity animatable) {
		return ANIMATION;
	}

	/**
	 * These no-argument variants act on bones found through the model's own getBone lookup, while
	 * the overloads below act on the baked model passed in.
	 */
	public void showFlamesOnly() {
		setHidden("123", true);
		setHidden("456", true);
		setHidden("bone2", false);
		setHidden("bone3", false);
	}

	public void showFlamesOnly(BakedGeoModel model) {
		setHidden(model, "123", true);
		setHidden(model, "456", true);
		setHidden(model, "bone2", false);
		setHidden(model, "bone3", false);
	}

	public void showSphereOnly() {
		setHidden("123", false);
		setHidden("456", false);
		setHidden("bone2", true);
		setHidden("bone3", true);
	}

	public void showSphereOnly(BakedGeoModel model) {
		setHidden(model, "123", false);
		setHidden(model, "456", false);
		setHidden(model, "bone2", true);
		setHidden(model, "bone3", true);
	}

	/**
	 * Unlike the other two modes, this one has no overload that takes a baked model.
	 */
	public void showAll() {
		setHidden("123", false);
		setHidden("456", false);
		setHidden("bone2", false);
		setHidden("bone3", false);
	}

	private void setHidden(String boneName, boolean hidden) {
		// A bone name that is not present is skipped without error, because the lookup returns an
		// Optional.
		getBone(boneName).ifPresent(bone -> bone.setHidden(hidden));
	}

	private static void setHidden(BakedGeoModel model, String boneName, boolean hidden) {
		model.getBone(boneName).ifPresent(bone -> bone.setHidden(hidden));
	}
}
