/*
 * Runs a per-player movement skill in three phases on the server: activate launches the player
 * upward, then each server tick moves them through a climb, a fixed hover and a steep downward
 * dash that ends in an area hit. Per-player progress lives in a static map keyed by player UUID,
 * and onServerTick is the only place phases advance. An entry is dropped when the dash finishes,
 * when the player leaves, dies or changes dimension, or through cancel. While the skill runs,
 * gravity, velocity and fall distance are overridden every tick, and restorePlayer puts back the
 * gravity flag captured at activation.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class JudgmentImpactSkillHandler {
    private static final double ASCENT_HEIGHT = 6.0D;
    private static final double ASCENT_SPEED = 0.72D;
    private static final int MAX_ASCENT_TICKS = 20;
    private static final int SUSPEND_TICKS = 10;
    /**
     * Ground or collision contact is ignored until the dash is this many ticks old, while
     * MAX_DASH_TICKS ends the dash even without contact.
     */
    private static final int MIN_DASH_TICKS = 3;
    private static final int MAX_DASH_TICKS = 40;
    private static final double DASH_SPEED = 2.35D;
    private static final double DASH_DAMAGE_RADIUS = 1.35D;
    private static final double IMPACT_RADIUS = 3.5D;
    private static final float DAMAGE = 120.0F;

    /**
     * Holding a key here is what blocks reactivation and what hasActive reports; entries are
     * removed only by cancel, the tick loop or server stop.
     */
    private static final Map<UUID, ImpactState> ACTIVE_PLAYERS = new HashMap<>();

    private JudgmentImpactSkillHandler() {
    }

    /**
     * Returns false and changes nothing if the player already has a run in progress; otherwise it
     * records the dimension, starting Y, prior no-gravity flag and the current game time as the
     * start of the ascent.
     */
    public static boolean activate(ServerPlayer player) {
        if (ACTIVE_PLAYERS.containsKey(player.getUUID())) {
            return false;
        }

        long now = player.serverLevel().getGameTime();
        ImpactState state = new ImpactState(player.serverLevel().dimension(), player.getY(), player.isNoGravity(), now);
        ACTIVE_PLAYERS.put(player.getUUID(), state);

        player.setNoGravity(true);
        player.setDeltaMovement(0.0D, ASCENT_SPEED, 0.0D);
        // Marks the velocity change so it is sent to the client rather than only applied
        // server-side.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        sendRuneParticles(player.serverLevel(), player.position(), 1.0D);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR,
                SoundSource.PLAYERS, 1.0F, 0.75F);
        return true;
    }

    /**
     * Removes the entry before restoring, so a second cancel returns false.
     */
    public static boolean cancel(ServerPlayer player) {
        ImpactState state = ACTIVE_PLAYERS.remove(player.getUUID());
        if (state == null) {
            return false;
        }
        restorePlayer(player, state);
        return true;
    }

    public static boolean hasActive(ServerPlayer player) {
        return ACTIVE_PLAYERS.containsKey(player.getUUID());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        var iterator = ACTIVE_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ImpactState> entry = iterator.next();
            ImpactState state = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());

            // An offline player has no entity to restore, so only the entry is dropped; a
            // dimension change aborts the run because the stored start height and hover point
            // belong to the old level.
            if (player == null || !player.isAlive() || !player.serverLevel().dimension().equals(state.dimension)) {
                if (player != null) {
                    restorePlayer(player, state);
                }
                iterator.remove();
                continue;
            }

            // Age in ticks since the current phase began, which each phase uses as its own timer.
            long phaseAge = player.serverLevel().getGameTime() - state.phaseStartedTick;
            // Each phase method returns true only when the run is over; only tickDashing ever
            // does, and it has already restored the player by then.
            boolean finished = switch (state.phase) {
                case ASCENDING -> tickAscending(player, state, phaseAge);
                case SUSPENDED -> tickSuspended(player, state, phaseAge);
                case DASHING -> tickDashing(player, state, phaseAge);
            };
            if (finished) {
                iterator.remove();
            }
        }
    }

    /**
     * Entries are discarded without restoring players.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE_PLAYERS.clear();
    }

    /**
     * At 0.72 blocks per tick, the 6-block climb takes about 9 ticks (6 / 0.72 ≈ 8.3), so the
     * 20-tick cap only ends the climb when something slows it, such as a ceiling.
     */
    private static boolean tickAscending(ServerPlayer player, ImpactState state, long phaseAge) {
        ServerLevel level = player.serverLevel();
        double targetY = state.startY + ASCENT_HEIGHT;
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        if (player.getY() >= targetY || phaseAge >= MAX_ASCENT_TICKS) {
            // Blocked overhead, the player stays below the ceiling instead of inside it
            player.teleportTo(player.getX(), Math.min(player.getY(), targetY), player.getZ());
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            // Saved so tickSuspended can pin the player to this exact point for the whole hover.
            state.hoverPosition = player.position();
            state.beginPhase(Phase.SUSPENDED, level.getGameTime());
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.8D, player.getZ(),
                    30, 0.55D, 0.80D, 0.55D, 0.05D);
            return false;
        }
        player.setDeltaMovement(0.0D, ASCENT_SPEED, 0.0D);
        player.hurtMarked = true;
        // Feeding the phase age in as rotation turns the rune ring a little further each tick.
        sendRuneParticles(level, player.position(), phaseAge * 0.22D);
        return false;
    }

    private static boolean tickSuspended(ServerPlayer player, ImpactState state, long phaseAge) {
        ServerLevel level = player.serverLevel();
        player.setNoGravity(true);
        // Teleporting every tick cancels any movement input, so the player stays put for the
        // hover.
        player.teleportTo(state.hoverPosition.x, state.hoverPosition.y, state.hoverPosition.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        if ((phaseAge % 2L) == 0L) {
            sendRuneParticles(level, state.hoverPosition, phaseAge * 0.30D);
        }
        // The dash starts on the first tick with an age of at least SUSPEND_TICKS, so the hover
        // lasts 10 ticks.
        if (phaseAge < SUSPEND_TICKS) {
            return false;
        }

        Vec3 look = player.getLookAngle();
        // Clamping the vertical look component to at most -0.55 forces a downward dash. Looking
        // level along +Z gives (0, -0.55, 1), which normalizes to about (0, -0.48, 0.88) and
        // scales to about (0, -1.13, 2.06). Looking straight up gives (0, -0.55, 0), a straight
        // drop.
        state.dashVelocity = new Vec3(look.x, Math.min(look.y, -0.55D), look.z).normalize().scale(DASH_SPEED);
        state.beginPhase(Phase.DASHING, level.getGameTime());
        // Gravity comes back for the dash, but the stored velocity is reapplied each tick until
        // impact.
        player.setNoGravity(false);
        player.setDeltaMovement(state.dashVelocity);
        player.hurtMarked = true;
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.8D, player.getZ(),
                8, 0.45D, 0.65D, 0.45D, 0.08D);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                0.8F, 1.35F);
        return false;
    }

    private static boolean tickDashing(ServerPlayer player, ImpactState state, long phaseAge) {
        ServerLevel level = player.serverLevel();
        // The box is stretched along this tick's travel before being inflated by 1.35, so entities
        // the player is about to pass through are caught.
        damageTargets(level, player, state, player.getBoundingBox()
                .expandTowards(state.dashVelocity)
                .inflate(DASH_DAMAGE_RADIUS));
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.7D, player.getZ(),
                2, 0.25D, 0.35D, 0.25D, 0.02D);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.7D, player.getZ(),
                8, 0.35D, 0.45D, 0.35D, 0.08D);

        // Contact only counts once the minimum dash age is reached. Without contact, the dash
        // continues until it is 40 ticks old.
        boolean impacted = phaseAge >= MIN_DASH_TICKS
                && (player.onGround() || player.horizontalCollision || player.verticalCollision);
        if (!impacted && phaseAge < MAX_DASH_TICKS) {
            player.setDeltaMovement(state.dashVelocity);
            player.hurtMarked = true;
            player.fallDistance = 0.0F;
            return false;
        }

        // Entities already hit during the dash are skipped here because damagedTargets remembers
        // them.
        damageTargets(level, player, state, player.getBoundingBox().inflate(IMPACT_RADIUS));
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY() + 0.25D, player.getZ(),
                3, 0.25D, 0.15D, 0.25D, 0.0D);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.25D, player.getZ(),
                55, 1.20D, 0.45D, 1.20D, 0.18D);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                1.2F, 0.75F);
        restorePlayer(player, state);
        return true;
    }

    /**
     * Adding a UUID to damagedTargets returns false for a repeat, so each entity is hurt at most
     * once per activation across the sweep and the final hit. Damage is 120 times the controller's
     * multiplier, for example 84 when only the restricted item is held and no other multiplier
     * applies.
     */
    private static void damageTargets(ServerLevel level, ServerPlayer player, ImpactState state, AABB area) {
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> candidate != player && candidate.isAlive() && !candidate.isSpectator());
        for (LivingEntity target : targets) {
            if (state.damagedTargets.add(target.getUUID())) {
                target.hurt(level.damageSources().generic(), DAMAGE
                        * JudgmentSkillController.skillDamageMultiplier(player));
            }
        }
    }

    /**
     * Places 12 particles 30 degrees apart around the centre. The radius swings between 0.74 and
     * 1.06 in three lobes, and each particle sits 0.12 higher than the last, from 0.15 to 1.47
     * above the centre, which forms a rising spiral.
     */
    private static void sendRuneParticles(ServerLevel level, Vec3 center, double rotation) {
        for (int i = 0; i < 12; i++) {
            double angle = rotation + (Math.PI * 2.0D * i / 12.0D);
            double radius = 0.90D + 0.16D * Math.sin(angle * 3.0D);
            level.sendParticles(ParticleTypes.ENCHANT, center.x + Math.cos(angle) * radius, center.y + 0.15D + i * 0.12D,
                    center.z + Math.sin(angle) * radius, 1, 0.02D, 0.02D, 0.02D, 0.02D);
        }
    }

    /**
     * Resets motion and fall distance so the player neither keeps the dash speed nor takes fall
     * damage from the climb.
     */
    private static void restorePlayer(ServerPlayer player, ImpactState state) {
        player.setNoGravity(state.originalNoGravity);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    /**
     * The phases only advance in the order listed; nothing moves a run back to an earlier phase.
     */
    private enum Phase {
        ASCENDING,
        SUSPENDED,
        DASHING
    }

    private static final class ImpactState {
        private final ResourceKey<Level> dimension;
        private final double startY;
        private final boolean originalNoGravity;
        /**
         * Shared by every damage pass of one activation, so hits never repeat within a run.
         */
        private final Set<UUID> damagedTargets = new HashSet<>();
        private Phase phase = Phase.ASCENDING;
        private long phaseStartedTick;
        /**
         * Stays null until the ascent ends, which is always before the SUSPENDED phase reads it.
         */
        private Vec3 hoverPosition;
        private Vec3 dashVelocity = Vec3.ZERO;

        private ImpactState(ResourceKey<Level> dimension, double startY, boolean originalNoGravity, long startTick) {
            this.dimension = dimension;
            this.startY = startY;
            this.originalNoGravity = originalNoGravity;
            this.phaseStartedTick = startTick;
        }

        private void beginPhase(Phase nextPhase, long gameTick) {
            phase = nextPhase;
            phaseStartedTick = gameTick;
        }
    }
}
