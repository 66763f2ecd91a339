/*
 * Keeps a static map from entity id to the level and game tick at which that entity began
 * charging; setCharging adds or removes entries, and the other two methods read the map every
 * frame. suppressLocalMovement looks up only the local player's entry and cancels that player's
 * input while it exists. apply walks every entry, drops those from another level or whose entity
 * is gone, and adds a distance- and time-scaled sine shake from each charger in range to the
 * camera angles.
 */
package net.jalbelio.nera_jadis.client.animation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Tracks players charging the sky spear, freezes the local player's movement while charging,
 * and shakes the camera of nearby viewers.
 */
public final class SkySpearChargeShakeManager {
	private static final double EFFECT_RADIUS = 12.0D;
	private static final float MAX_ANGLE = 1.8F;
	/**
	 * The stored level lets entries left over from a previous world be recognised and discarded,
	 * since only the entity id is used as the key.
	 */
	private static final Map<Integer, ChargeStart> ACTIVE_CHARGES = new HashMap<>();

	private SkySpearChargeShakeManager() {
	}

	/**
	 * Calling with charging true again overwrites the start tick, so the shake ramp restarts. With
	 * no level loaded, a start request removes the entry instead of adding one.
	 */
	public static void setCharging(int playerId, boolean charging) {
		Minecraft minecraft = Minecraft.getInstance();
		if (charging && minecraft.level != null) {
			ACTIVE_CHARGES.put(playerId, new ChargeStart(minecraft.level, minecraft.level.getGameTime()));
		} else {
			ACTIVE_CHARGES.remove(playerId);
		}
	}

	public static void suppressLocalMovement() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}
		ChargeStart charge = ACTIVE_CHARGES.get(minecraft.player.getId());
		// An entry recorded in another level is ignored here; apply is what removes it.
		if (charge == null || charge.level != minecraft.level) {
			return;
		}

		minecraft.player.input.leftImpulse = 0.0F;
		minecraft.player.input.forwardImpulse = 0.0F;
		minecraft.player.input.jumping = false;
		minecraft.player.input.shiftKeyDown = false;
		// Vertical velocity is kept so gravity and falling continue, while horizontal drift is cut
		// off.
		minecraft.player.setDeltaMovement(0.0D, minecraft.player.getDeltaMovement().y, 0.0D);
		minecraft.player.setSprinting(false);
	}

	public static void apply(ViewportEvent.ComputeCameraAngles event) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			ACTIVE_CHARGES.clear();
			return;
		}

		double yawOffset = 0.0D;
		double pitchOffset = 0.0D;
		double rollOffset = 0.0D;
		Iterator<Map.Entry<Integer, ChargeStart>> iterator = ACTIVE_CHARGES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ChargeStart> entry = iterator.next();
			ChargeStart start = entry.getValue();
			if (start.level != minecraft.level) {
				iterator.remove();
				continue;
			}

			Entity source = minecraft.level.getEntity(entry.getKey());
			if (source == null) {
				iterator.remove();
				continue;
			}

			// Distance is measured from the camera, so the shake follows the viewpoint rather than
			// the player's body.
			double distance = event.getCamera().getPosition().distanceTo(source.position());
			if (distance >= EFFECT_RADIUS) {
				continue;
			}

			double elapsed = minecraft.level.getGameTime() - start.gameTime + event.getPartialTick();
			double distanceFactor = 1.0D - distance / EFFECT_RADIUS;
			double chargeStrength = Math.min(1.0D, Math.max(0.0D, elapsed / 20.0D));
			// Strength ramps from 25% to 100% over the first 20 ticks and falls linearly to zero
			// at the radius. For example, at 6 blocks and 10 ticks: 1.8 × 0.5 × (0.25 + 0.5 ×
			// 0.75) = 0.5625 degrees.
			double strength = MAX_ANGLE * distanceFactor * (0.25D + chargeStrength * 0.75D);
			// Each axis uses its own frequency and phase so the axes do not move in lockstep.
			// Shakes from several chargers in range add together.
			yawOffset += Math.sin(elapsed * 3.9D) * strength;
			pitchOffset += Math.sin(elapsed * 4.8D + 0.8D) * strength * 0.8D;
			rollOffset += Math.sin(elapsed * 5.7D + 1.4D) * strength * 0.65D;
		}

		event.setYaw(event.getYaw() + (float) yawOffset);
		event.setPitch(event.getPitch() + (float) pitchOffset);
		event.setRoll(event.getRoll() + (float) rollOffset);
	}

	private record ChargeStart(ClientLevel level, long gameTime) {
	}
}
