/*
 * Runs a multi-tick skill on the server. activate picks living entities near the caster, turns off
 * their gravity and stores a LaunchState for each target UUID in one static map. Each server tick
 * walks that map and moves every target through four phases: rising, a sword effect sliding down
 * onto it, a forced fall with impact damage, then a delayed lightning hit. An entry is removed
 * when its phase handler returns true or when its level or entity can no longer be found. Cancel,
 * leave-level and server-stop hooks restore gravity or drop entries, so everything shares the same
 * map.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.JudgmentSwordEffectEntity;

public final class JudgmentSkillHandler {
	/**
	 * Used both to inflate the search box and as a squared-distance cap, so the reach is a
	 * 10-block sphere and the box corners are excluded.
	 */
	private static final double RANGE = 10.0;
	private static final double ASCENT_HEIGHT = 10.0;
	/**
	 * Per-tick upward speed: 28 ticks at 0.58 covers about 16.2 blocks, so the 10-block goal is
	 * normally reached before MAX_ASCENT_TICKS ends the rise.
	 */
	private static final double ASCENT_SPEED = 0.58;
	private static final int MAX_ASCENT_TICKS = 28;
	private static final int SWORD_DESCENT_TICKS = 10;
	private static final int MIN_FALL_TICKS = 5;
	/**
	 * The fall ends at this age even if the target never reports onGround.
	 */
	private static final int MAX_FALL_TICKS = 90;
	private static final int VERDICT_DELAY_TICKS = 40;
	private static final float SWORD_IMPACT_DAMAGE = 40.0F;
	private static final float LIGHTNING_DAMAGE = 50.0F;
	private static final double SWORD_TIP_OFFSET = 1.221875;
	private static final double SWORD_SPAWN_HEIGHT = 4.0;
	/**
	 * Keyed by target UUID, with at most one entry per target, because activate skips entities
	 * already present.
	 */
	private static final Map<UUID, LaunchState> ACTIVE_TARGETS = new HashMap<>();

	private JudgmentSkillHandler() {
	}

	/**
	 * Returns how many entities were launched; the caster particles and sound play even when that
	 * count is zero.
	 */
	public static int activate(ServerLevel level, Player caster) {
		List<LivingEntity> targets = level.getEntitiesOfClass(
			LivingEntity.class,
			caster.getBoundingBox().inflate(RANGE),
			candidate -> candidate != caster
				&& candidate.isAlive()
				&& !candidate.isSpectator()
				&& candidate.distanceToSqr(caster) <= RANGE * RANGE
				&& !ACTIVE_TARGETS.containsKey(candidate.getUUID())
		);

		level.sendParticles(ParticleTypes.ENCHANT, caster.getX(), caster.getY() + 1.0, caster.getZ(), 80, 1.4, 0.6, 1.4, 0.25);
		level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, caster.getX(), caster.getY() + 0.2, caster.getZ(), 36, 1.0, 0.15, 1.0, 0.05);
		level.playSound(null, caster.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);

		long startTick = level.getGameTime();
		for (LivingEntity target : targets) {
			// The target's current noGravity is captured before it is overridden so that cleanup
			// can put it back; startY is the base of the 10-block ascent goal.
			LaunchState state = new LaunchState(level.dimension(), caster.getUUID(), target.getY(), target.isNoGravity(), startTick, target.position());
			ACTIVE_TARGETS.put(target.getUUID(), state);
			target.setNoGravity(true);
			target.setDeltaMovement(0.0, ASCENT_SPEED, 0.0);
			// Flags the velocity change to be sent to clients, which players need in order to
			// actually move.
			target.hurtMarked = true;
			target.fallDistance = 0.0F;
			level.sendParticles(ParticleTypes.PORTAL, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 45, 0.35, 0.65, 0.35, 0.35);
		}

		return targets.size();
	}

	/**
	 * Ends every launch owned by this caster, restoring each loaded target and discarding its
	 * sword; returns true if at least one entry was removed.
	 */
	public static boolean cancelForCaster(ServerPlayer caster) {
		boolean canceled = false;
		Iterator<Map.Entry<UUID, LaunchState>> iterator = ACTIVE_TARGETS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, LaunchState> entry = iterator.next();
			LaunchState state = entry.getValue();
			if (!state.casterId.equals(caster.getUUID())) {
				continue;
			}

			ServerLevel level = caster.getServer().getLevel(state.dimension);
			if (level != null) {
				Entity entity = level.getEntity(entry.getKey());
				if (entity instanceof LivingEntity target) {
					cleanupTarget(level, target, state);
				} else {
					discardSword(level, state);
				}
			}

			iterator.remove();
			canceled = true;
		}
		return canceled;
	}

	/**
	 * Scans every active entry, not just this caster's.
	 */
	public static boolean hasActiveForCaster(ServerPlayer caster) {
		return ACTIVE_TARGETS.values().stream().anyMatch(state -> state.casterId.equals(caster.getUUID()));
	}

	/**
	 * For each entry: drop it if the level is gone; if the entity isn't a loaded LivingEntity,
	 * discard its sword and drop it; if the target is dead, restore it and drop it; otherwise run
	 * the handler for its current phase.
	 */
	public static void onServerTick(ServerTickEvent.Post event) {
		Iterator<Map.Entry<UUID, LaunchState>> iterator = ACTIVE_TARGETS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, LaunchState> entry = iterator.next();
			LaunchState state = entry.getValue();
			ServerLevel level = event.getServer().getLevel(state.dimension);
			if (level == null) {
				iterator.remove();
				continue;
			}

			Entity entity = level.getEntity(entry.getKey());
			if (!(entity instanceof LivingEntity target)) {
				discardSword(level, state);
				iterator.remove();
				continue;
			}

			state.lastPosition = target.position();
			if (!target.isAlive()) {
				cleanupTarget(level, target, state);
				iterator.remove();
				continue;
			}

			// Ticks since the current phase began, e.g. a phase started at game time 1000 and
			// checked at 1010 gives 10.
			long phaseAge = level.getGameTime() - state.phaseStartedTick;
			boolean finished = switch (state.phase) {
				case ASCENDING -> tickAscending(level, target, state, phaseAge);
				case SWORD_DESCENDING -> tickSwordDescending(level, target, state, phaseAge);
				case PINNED_FALLING -> tickPinnedFalling(level, target, state, phaseAge);
				case AWAITING_VERDICT -> tickAwaitingVerdict(level, target, state, phaseAge);
			};

			if (finished) {
				iterator.remove();
			}
		}
	}

	public static void onServerStopped(ServerStoppedEvent event) {
		// Drops all launch state without touching any entity.
		ACTIVE_TARGETS.clear();
	}

	// A target that leaves its level mid-skill (unloaded, another dimension, logged out) gets its gravity back
	public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
		// Only gravity is restored here; the map entry itself stays.
		LaunchState state = ACTIVE_TARGETS.get(event.getEntity().getUUID());
		if (state != null) {
			event.getEntity().setNoGravity(state.originalNoGravity);
		}
	}

	/**
	 * Pushes the target up until it reaches startY + 10 or the phase is 28 ticks old. At that
	 * point it clamps Y, stops the target, spawns the sword and starts SWORD_DESCENDING. Example:
	 * startY 64 gives a goal of 74, so a target at 74.3 is set back to 74.0.
	 */
	private static boolean tickAscending(ServerLevel level, LivingEntity target, LaunchState state, long phaseAge) {
		double targetY = state.startY + ASCENT_HEIGHT;
		// Reasserted every tick so that anything else resetting gravity cannot drop the target
		// mid-skill.
		target.setNoGravity(true);
		target.fallDistance = 0.0F;
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + target.getBbHeight() * 0.45, target.getZ(), 10, 0.28, 0.35, 0.28, 0.14);

		if (target.getY() >= targetY || phaseAge >= MAX_ASCENT_TICKS) {
			moveTo(target, target.getX(), Math.min(target.getY(), targetY), target.getZ());
			target.setDeltaMovement(Vec3.ZERO);
			target.hurtMarked = true;
			spawnSword(level, target, state);
			state.beginPhase(Phase.SWORD_DESCENDING, level.getGameTime());
			level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight(), target.getZ(), 30, 0.45, 0.7, 0.45, 0.05);
			return false;
		}

		target.setDeltaMovement(0.0, ASCENT_SPEED, 0.0);
		target.hurtMarked = true;
		return false;
	}

	/**
	 * Holds the target motionless while the sword moves linearly from its spawn height to the
	 * attach point over 10 ticks, respawning the sword if it has gone missing.
	 */
	private static boolean tickSwordDescending(ServerLevel level, LivingEntity target, LaunchState state, long phaseAge) {
		target.setNoGravity(true);
		target.setDeltaMovement(Vec3.ZERO);
		target.hurtMarked = true;
		target.fallDistance = 0.0F;

		JudgmentSwordEffectEntity sword = getSword(level, state);
		if (sword == null) {
			spawnSword(level, target, state);
			sword = getSword(level, state);
		}

		if (sword != null) {
			// Example: swordStartY 80, attach point 76, phaseAge 5 gives progress 0.5 and sword Y
			// 78; from phaseAge 10 on, the sword sits at the attach point.
			double progress = Math.min(1.0, phaseAge / (double) SWORD_DESCENT_TICKS);
			double attachedY = attachedSwordY(target);
			double swordY = state.swordStartY + (attachedY - state.swordStartY) * progress;
			sword.moveTo(target.getX(), swordY, target.getZ(), 0.0F, 0.0F);
		}
		level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() + 1.2, target.getZ(), 4, 0.16, 0.4, 0.16, 0.06);

		if (phaseAge < SWORD_DESCENT_TICKS) {
			return false;
		}

		state.beginPhase(Phase.PINNED_FALLING, level.getGameTime());
		// After the descent, the target is driven downward at 1.65 blocks per tick.
		target.setDeltaMovement(0.0, -1.65, 0.0);
		target.hurtMarked = true;
		return false;
	}

	/**
	 * onGround is ignored during the first 5 fall ticks. After landing, or at 90 ticks, gravity is
	 * restored and impact damage is applied. The skill finishes here if the target dies, and
	 * otherwise waits for the verdict.
	 */
	private static boolean tickPinnedFalling(ServerLevel level, LivingEntity target, LaunchState state, long phaseAge) {
		target.setNoGravity(true);
		// Zeroed every tick so that landing adds no vanilla fall damage to the skill's impact
		// damage.
		target.fallDistance = 0.0F;
		JudgmentSwordEffectEntity sword = getSword(level, state);
		if (sword != null) {
			sword.moveTo(target.getX(), attachedSwordY(target), target.getZ(), 0.0F, 0.0F);
		}

		boolean landed = phaseAge >= MIN_FALL_TICKS && target.onGround();
		if (!landed && phaseAge < MAX_FALL_TICKS) {
			target.setDeltaMovement(0.0, -1.65, 0.0);
			target.hurtMarked = true;
			return false;
		}

		target.setDeltaMovement(Vec3.ZERO);
		target.setNoGravity(state.originalNoGravity);
		target.hurtMarked = true;
		playImpact(level, target.position());
		hurtFromCaster(level, target, state.casterId, SWORD_IMPACT_DAMAGE);
		// A kill on impact skips the lightning, so the sword is removed now and the entry is
		// finished.
		if (!target.isAlive()) {
			discardSword(level, state);
			return true;
		}

		state.beginPhase(Phase.AWAITING_VERDICT, level.getGameTime());
		return false;
	}

	/**
	 * Keeps the sword on the target and emits sparks on ages 0, 3, 6 and so on. At 40 ticks it
	 * strikes the target if it is alive, removes the sword and finishes.
	 */
	private static boolean tickAwaitingVerdict(ServerLevel level, LivingEntity target, LaunchState state, long phaseAge) {
		JudgmentSwordEffectEntity sword = getSword(level, state);
		if (sword != null) {
			sword.moveTo(target.getX(), attachedSwordY(target), target.getZ(), 0.0F, 0.0F);
		}
		if (phaseAge % 3L == 0L) {
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.38, 0.5, 0.38, 0.08);
		}

		if (phaseAge < VERDICT_DELAY_TICKS) {
			return false;
		}

		if (target.isAlive()) {
			strikeLightning(level, target, state.casterId);
		}
		discardSword(level, state);
		return true;
	}

	/**
	 * Any previous sword is discarded first, so each state tracks at most one. swordId and
	 * swordStartY change only if the level accepts the entity; otherwise swordId stays null and
	 * tickSwordDescending retries on the next tick.
	 */
	private static void spawnSword(ServerLevel level, LivingEntity target, LaunchState state) {
		discardSword(level, state);
		JudgmentSwordEffectEntity sword = new JudgmentSwordEffectEntity(level);
		double attachedY = attachedSwordY(target);
		sword.moveTo(target.getX(), attachedY + SWORD_SPAWN_HEIGHT, target.getZ(), 0.0F, 0.0F);
		if (level.addFreshEntity(sword)) {
			state.swordId = sword.getUUID();
			state.swordStartY = sword.getY();
		}
	}

	/**
	 * Returns null when no id is stored, when nothing with that id is loaded in this level, or
	 * when the entity is of another type.
	 */
	private static JudgmentSwordEffectEntity getSword(ServerLevel level, LaunchState state) {
		if (state.swordId == null) {
			return null;
		}
		Entity entity = level.getEntity(state.swordId);
		return entity instanceof JudgmentSwordEffectEntity sword ? sword : null;
	}

	private static void discardSword(ServerLevel level, LaunchState state) {
		JudgmentSwordEffectEntity sword = getSword(level, state);
		if (sword != null) {
			sword.discard();
		}
		state.swordId = null;
	}

	private static void cleanupTarget(ServerLevel level, LivingEntity target, LaunchState state) {
		target.setNoGravity(state.originalNoGravity);
		target.setDeltaMovement(Vec3.ZERO);
		target.fallDistance = 0.0F;
		target.hurtMarked = true;
		discardSword(level, state);
	}

	/**
	 * Players are teleported so their client receives the new position; other entities are placed
	 * directly.
	 */
	private static void moveTo(LivingEntity target, double x, double y, double z) {
		if (target instanceof ServerPlayer player) {
			player.teleportTo(x, y, z);
		} else {
			target.setPos(x, y, z);
		}
	}

	/**
	 * Attach height is the feet plus 55% of hitbox height plus the tip offset, e.g. a height of
	 * 1.8 gives getY() + 0.99 + 1.221875 = getY() + 2.211875.
	 */
	private static double attachedSwordY(LivingEntity target) {
		return target.getY() + target.getBbHeight() * 0.55 + SWORD_TIP_OFFSET;
	}

	/**
	 * The damage multiplier applies only while the caster is online; otherwise the base amount is
	 * used. The generic source names no attacker.
	 */
	private static void hurtFromCaster(ServerLevel level, LivingEntity target, UUID casterId, float damage) {
		ServerPlayer caster = level.getServer().getPlayerList().getPlayer(casterId);
		if (caster != null) {
			target.hurt(level.damageSources().generic(), damage * JudgmentSkillController.skillDamageMultiplier(caster));
		} else {
			target.hurt(level.damageSources().generic(), damage);
		}
	}

	private static void playImpact(ServerLevel level, Vec3 position) {
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, position.x, position.y + 0.25, position.z, 2, 0.15, 0.1, 0.15, 0.0);
		level.sendParticles(ParticleTypes.POOF, position.x, position.y + 0.25, position.z, 45, 0.65, 0.3, 0.65, 0.2);
		level.playSound(null, position.x, position.y, position.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.8F, 1.15F);
	}

	/**
	 * The bolt is visual only, so it deals no damage of its own. The hit is applied directly as
	 * lightning damage, scaled like the impact damage, and the bolt's cause is set only if the
	 * caster is online.
	 */
	private static void strikeLightning(ServerLevel level, LivingEntity target, UUID casterId) {
		ServerPlayer caster = level.getServer().getPlayerList().getPlayer(casterId);
		LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level);
		if (lightning != null) {
			lightning.moveTo(target.position());
			lightning.setVisualOnly(true);
			if (caster != null) {
				lightning.setCause(caster);
			}
			level.addFreshEntity(lightning);
		}

		float multiplier = caster == null ? 1.0F : JudgmentSkillController.skillDamageMultiplier(caster);
		target.hurt(level.damageSources().lightningBolt(), LIGHTNING_DAMAGE * multiplier);
	}

	/**
	 * Listed in the order the tick handlers advance through them.
	 */
	private enum Phase {
		ASCENDING,
		SWORD_DESCENDING,
		PINNED_FALLING,
		AWAITING_VERDICT
	}

	/**
	 * Per-target record: dimension, caster, start height and original gravity are fixed at launch,
	 * while the phase, its start tick and the sword data change as the skill runs.
	 */
	private static final class LaunchState {
		private final ResourceKey<Level> dimension;
		private final UUID casterId;
		private final double startY;
		private final boolean originalNoGravity;
		private Vec3 lastPosition;
		private Phase phase = Phase.ASCENDING;
		private long phaseStartedTick;
		private UUID swordId;
		private double swordStartY;

		private LaunchState(ResourceKey<Level> dimension, UUID casterId, double startY, boolean originalNoGravity, long startTick, Vec3 lastPosition) {
			this.dimension = dimension;
			this.casterId = casterId;
			this.startY = startY;
			this.originalNoGravity = originalNoGravity;
			this.phaseStartedTick = startTick;
			this.lastPosition = lastPosition;
		}

		/**
		 * Resetting the start tick makes the next phase's phaseAge count from zero.
		 */
		private void beginPhase(Phase nextPhase, long gameTick) {
			this.phase = nextPhase;
			this.phaseStartedTick = gameTick;
		}
	}
}
