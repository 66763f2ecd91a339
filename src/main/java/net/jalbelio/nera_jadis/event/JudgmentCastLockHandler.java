/*
 * Roots a player in place for a fixed time while a cast runs. lock applies a transient speed
 * modifier and records the player's dimension and unlock tick in LOCKED_PLAYERS. Each post server
 * tick then zeroes the player's horizontal velocity and turns off sprinting. A lock ends on
 * timeout, death, dimension change, the player going offline, cancel, or server stop, and each of
 * these except the player going offline also strips the modifier.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class JudgmentCastLockHandler {
	/**
	 * At the normal 20 ticks per second, this is two seconds.
	 */
	public static final int LOCK_TICKS = 40;

	private static final ResourceLocation MOVEMENT_LOCK_ID = ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_cast_movement_lock");
	/**
	 * ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final speed by 1 + (-1) = 0.
	 */
	private static final AttributeModifier MOVEMENT_LOCK = new AttributeModifier(MOVEMENT_LOCK_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	private static final Map<UUID, LockState> LOCKED_PLAYERS = new HashMap<>();

	private JudgmentCastLockHandler() {}

	public static void lock(ServerPlayer player) {
		applyMovementLock(player);
		// For example, locking at server tick 1000 stores unlock tick 1040, and the tick handler
		// releases the lock once now reaches 1040.
		LOCKED_PLAYERS.put(
				player.getUUID(),
				new LockState(player.serverLevel().dimension(), player.getServer().getTickCount() + LOCK_TICKS));
		holdPlayer(player);
	}

	public static boolean cancel(ServerPlayer player) {
		// Returns whether a lock was actually active. The modifier is removed either way.
		boolean canceled = LOCKED_PLAYERS.remove(player.getUUID()) != null;
		removeMovementLock(player);
		return canceled;
	}

	public static boolean hasActive(ServerPlayer player) {
		return LOCKED_PLAYERS.containsKey(player.getUUID());
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		long now = event.getServer().getTickCount();
		Iterator<Map.Entry<UUID, LockState>> iterator = LOCKED_PLAYERS.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<UUID, LockState> entry = iterator.next();
			LockState state = entry.getValue();
			ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
			// Players no longer online are dropped from the map without any attribute changes.
			if (player == null) {
				iterator.remove();
				continue;
			}

			if (!player.isAlive()
					|| !player.serverLevel().dimension().equals(state.dimension)
					|| now >= state.unlockTick) {
				removeMovementLock(player);
				iterator.remove();
				continue;
			}

			holdPlayer(player);
		}
	}

	public static void onServerStopped(ServerStoppedEvent event) {
		for (UUID playerId : LOCKED_PLAYERS.keySet()) {
			ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
			if (player != null) {
				removeMovementLock(player);
			}
		}

		LOCKED_PLAYERS.clear();
	}

	private static void applyMovementLock(ServerPlayer player) {
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// The old copy is removed first, because adding a modifier whose id is already present
			// throws. This lets a re-lock simply refresh it.
			speed.removeModifier(MOVEMENT_LOCK_ID);
			speed.addTransientModifier(MOVEMENT_LOCK);
		}
	}

	private static void removeMovementLock(ServerPlayer player) {
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.removeModifier(MOVEMENT_LOCK_ID);
		}
	}

	private static void holdPlayer(ServerPlayer player) {
		Vec3 movement = player.getDeltaMovement();
		// Vertical velocity is kept, so jumping and falling still follow gravity.
		if (movement.x != 0.0 || movement.z != 0.0) {
			player.setDeltaMovement(0.0, movement.y, 0.0);
			// Marks the velocity as changed so the server sends it to the client, which stops the
			// client-side movement as well.
			player.hurtMarked = true;
		}
		player.setSprinting(false);
	}

	private record LockState(ResourceKey<Level> dimension, long unlockTick) {}
}
