/*
 * Adds a camera shake and a wider field of view while the local player is gliding, holding a sky
 * spear whose charging glow is on, and looking downward. Both effects scale with one strength
 * value in 0..1 from getDiveStrength, which is computed from how far below the horizon the player
 * looks. The two public methods are separate viewport-event handlers that recompute that strength
 * on their own.
 */
package net.jalbelio.nera_jadis.client.animation;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.jalbelio.nera_jadis.item.SkySpearItem;

public final class SkySpearDiveCameraManager {
	private static final double DIVE_LOOK_THRESHOLD = 0.1D;
	private static final double FULL_EFFECT_LOOK_DEPTH = 0.55D;
	private static final double MAX_FOV_INCREASE = 24.0D;
	private static final float MAX_SHAKE_ANGLE = 0.95F;

	private SkySpearDiveCameraManager() {
	}

	public static void applyCameraShake(ViewportEvent.ComputeCameraAngles event) {
		Minecraft minecraft = Minecraft.getInstance();
		double strength = getDiveStrength(minecraft);
		if (strength <= 0.0D || minecraft.player == null) {
			return;
		}

		// The phase uses the player's tick count plus the partial tick, so the wobble is smooth
		// between ticks.
		double time = minecraft.player.tickCount + event.getPartialTick();
		float shake = (float) (MAX_SHAKE_ANGLE * strength);
		event.setYaw(event.getYaw() + (float) Math.sin(time * 4.1D) * shake);
		event.setPitch(event.getPitch() + (float) Math.sin(time * 5.3D + 0.7D) * shake * 0.75F);
		event.setRoll(event.getRoll() + (float) Math.sin(time * 6.2D + 1.4D) * shake * 0.55F);
	}

	public static void applyFov(ViewportEvent.ComputeFov event) {
		double strength = getDiveStrength(Minecraft.getInstance());
		if (strength > 0.0D) {
			event.setFOV(event.getFOV() + MAX_FOV_INCREASE * strength);
		}
	}

	/**
	 * Returns 0 until the look vector points more than 0.1 downward and reaches 1 at 0.55. For
	 * example, a look y of -0.325 gives (0.325 - 0.1) / 0.45 = 0.5, which means 12 extra degrees
	 * of FOV and a 0.475-degree shake.
	 */
	private static double getDiveStrength(Minecraft minecraft) {
		Player player = minecraft.player;
		if (player == null || !player.isFallFlying()) {
			return 0.0D;
		}

		ItemStack spear = getHeldSpear(player);
		if (spear.isEmpty() || !SkySpearItem.isChargingGlow(spear)) {
			return 0.0D;
		}

		double downwardLook = -player.getLookAngle().y;
		return Mth.clamp((downwardLook - DIVE_LOOK_THRESHOLD)
			/ (FULL_EFFECT_LOOK_DEPTH - DIVE_LOOK_THRESHOLD), 0.0D, 1.0D);
	}

	/**
	 * The main hand is checked first, so a spear there wins over one in the off hand. The empty
	 * stack means neither hand holds a spear.
	 */
	private static ItemStack getHeldSpear(Player player) {
		if (player.getMainHandItem().getItem() instanceof SkySpearItem) {
			return player.getMainHandItem();
		}
		if (player.getOffhandItem().getItem() instanceof SkySpearItem) {
			return player.getOffhandItem();
		}
		return ItemStack.EMPTY;
	}
}
