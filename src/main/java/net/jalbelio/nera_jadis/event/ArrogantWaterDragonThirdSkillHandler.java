/*
 * Runs a server-side charged rock-projectile skill for players holding a specific item. Numbered
 * actions start a charge, release it or cancel it. A charge spawns the projectile entity in front
 * of the player's eyes, and each tick keeps it posed there until release, or until automatic
 * launch once GENERATE_TICKS have passed. Launching moves the player from CHARGING to ACTIVE and
 * stamps a cooldown. Each tick a shot in flight then steps forward, stopping on a block, a living
 * target or its age limit. The three maps keyed by player UUID are the shared state; logout drops
 * a player's charge and flight entries, and server shutdown clears the maps.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.RockCannonProjectileEntity;
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModSounds;

final class ArrogantWaterDragonThirdSkillHandler {
    /**
     * Minimum charge length before a release can launch, about 2 seconds at the normal 20 ticks
     * per second.
     */
    private static final int GENERATE_TICKS = 40;
    /**
     * Added to the launch tick to give an absolute tick at which the skill is ready again.
     */
    private static final int COOLDOWN_TICKS = 100;
    /**
     * Flight lifetime; since age is checked before each move, a shot moves 39 times, about 60
     * blocks at PROJECTILE_SPEED.
     */
    private static final int MAX_FLIGHT_TICKS = 40;
    private static final double ANIMATION_LOCATOR_DISTANCE = 0.8D;
    private static final double PROJECTILE_SPEED = 1.55D;
    /**
     * Used both to widen the per-tick search box and to widen each target's box, giving the shot a
     * thickness.
     */
    private static final double PROJECTILE_RADIUS = 0.8D;
    private static final float DAMAGE = 20.0F;
    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    /**
     * Entries are removed on hit, block impact, timeout or invalid state; age in FlightState is
     * mutated in place.
     */
    private static final Map<UUID, FlightState> ACTIVE = new HashMap<>();
    /**
     * Maps player to the server tick at which the skill becomes usable; kept across logout,
     * cleared only when the server stops or by clearCooldown.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private ArrogantWaterDragonThirdSkillHandler() {
    }

    /**
     * Codes 5 and 8 both start a charge, 8 with automatic launch once charged; 6 releases, 7
     * cancels, and any other code is ignored.
     */
    static void handleAction(ServerPlayer player, int action) {
        switch (action) {
            case 5 -> beginCharging(player, false);
            case 6 -> release(player);
            case 7 -> cancel(player);
            case 8 -> beginCharging(player, true);
            default -> {
            }
        }
    }

    /**
     * Counts charging or flying only; a pending cooldown does not make the skill active.
     */
    static boolean isActive(ServerPlayer player) {
        UUID id = player.getUUID();
        return CHARGING.containsKey(id) || ACTIVE.containsKey(id);
    }

    /**
     * Charging is ticked first, so a shot auto-launched this tick is put into ACTIVE and also
     * moves once in the same tick.
     */
    static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickCharging(server);
        tickActive(server);
    }

    /**
     * A missing state yields -1, which discardEntity ignores, so each map can be handled whether
     * or not it had an entry.
     */
    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            ChargeState charge = CHARGING.remove(id);
            discardEntity(player.serverLevel(), charge == null ? -1 : charge.entityId);
            FlightState flight = ACTIVE.remove(id);
            discardEntity(player.serverLevel(), flight == null ? -1 : flight.entityId);
        }
    }

    /**
     * Only in-progress state is dropped here; cooldowns survive until the server has fully
     * stopped.
     */
    static void onServerStopping(ServerStoppingEvent event) {
        CHARGING.clear();
        ACTIVE.clear();
    }

    static void onServerStopped(ServerStoppedEvent event) {
        CHARGING.clear();
        ACTIVE.clear();
        COOLDOWNS.clear();
    }

    static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Zero when there is no entry or the ready tick has passed; the long difference is narrowed to
     * int.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    /**
     * Every guard returns silently except the cooldown check, which tells the player how long is
     * left; a player already charging, flying or using another skill of the same item cannot
     * start.
     */
    private static void beginCharging(ServerPlayer player, boolean automaticRelease) {
        UUID id = player.getUUID();
        if (!player.isAlive() || player.isSpectator()
                || !isHoldingWaterDragon(player)
                || CHARGING.containsKey(id)
                || ACTIVE.containsKey(id)
                || ArrogantWaterDragonSkillHandler.isActive(player)
                || ArrogantWaterDragonSecondSkillHandler.isActive(player)
                || ArrogantWaterDragonUltimateSkillHandler.isActive(player)) {
            return;
        }

        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(id, 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds, e.g. 21 ticks left gives (21 + 19) / 20 = 2.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.rock_cannon"), seconds), true);
            return;
        }

        // The hand is recorded so that later validity checks follow that same hand; the main hand
        // wins when both hold the item.
        InteractionHand hand = findHeldHand(player);
        if (hand == null) {
            return;
        }

        Vec3 direction = normalizedLook(player);
        Vec3 origin = particleOrigin(player, direction);
        RockCannonProjectileEntity projectile = new RockCannonProjectileEntity(player.serverLevel());
        projectile.setPhase(RockCannonProjectileEntity.GENERATING);
        projectile.setPose(origin, direction);
        player.serverLevel().addFreshEntity(projectile);
        // Only the entity id is kept; it is looked up again each tick and is gone if the entity is
        // removed.
        CHARGING.put(id, new ChargeState(player.serverLevel().dimension(), now, hand, projectile.getId(), automaticRelease));
        player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ROCK_CANNON_CHARGE.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void release(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state == null) {
            return;
        }
        long now = player.getServer().getTickCount();
        // E.g. started at tick 100, a release at 139 gives 39 and discards the projectile with no
        // cooldown, while a release at 140 launches.
        if (isValidCharge(player, state) && now - state.startedTick >= GENERATE_TICKS) {
            launch(player, state, now);
            return;
        }
        discardEntity(player.serverLevel(), state.entityId);
    }

    private static void cancel(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state != null) {
            discardEntity(player.serverLevel(), state.entityId);
        }
    }

    /**
     * Entries are removed through the iterator so the map can shrink while it is being walked.
     */
    private static void tickCharging(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ChargeState state = entry.getValue();
            RockCannonProjectileEntity projectile = resolveEntity(player, state.entityId);
            // A missing player, a vanished projectile or a failed validity check ends the charge;
            // the entity is discarded only when the player is still online, using the stored
            // dimension in case the player has moved.
            if (player == null || projectile == null || !isValidCharge(player, state)) {
                if (player != null) {
                    discardEntity(server.getLevel(state.dimension()), state.entityId);
                }
                iterator.remove();
                continue;
            }

            long age = server.getTickCount() - state.startedTick;
            Vec3 direction = normalizedLook(player);
            Vec3 origin = particleOrigin(player, direction);
            projectile.setPose(origin, direction);
            // The phase flips once, the first tick the charge is old enough; later ticks leave it
            // at LOOPING.
            if (age >= GENERATE_TICKS && projectile.getPhase() == RockCannonProjectileEntity.GENERATING) {
                projectile.setPhase(RockCannonProjectileEntity.LOOPING);
            }

            // The entry is removed before launch, which adds the player to ACTIVE instead.
            if (state.automaticRelease && age >= GENERATE_TICKS) {
                iterator.remove();
                launch(player, state, server.getTickCount());
            }
        }
    }

    /**
     * If the entity is gone the launch does nothing, with no cooldown and no flight; the caller
     * has already removed the charge. The direction is fixed here for the whole flight.
     */
    private static void launch(ServerPlayer player, ChargeState state, long now) {
        RockCannonProjectileEntity projectile = resolveEntity(player, state.entityId);
        if (projectile == null) {
            return;
        }

        Vec3 direction = normalizedLook(player);
        Vec3 origin = particleOrigin(player, direction);
        projectile.setPhase(RockCannonProjectileEntity.LOOPING);
        projectile.setPose(origin, direction);
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        ACTIVE.put(player.getUUID(), new FlightState(player.serverLevel().dimension(), projectile.getId(), direction, 0));
    }

    /**
     * The block test runs before the entity test, so a block anywhere on this step stops the shot
     * even if a target lies nearer than the block.
     */
    private static void tickActive(MinecraftServer server) {
        Iterator<Map.Entry<UUID, FlightState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, FlightState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            FlightState state = entry.getValue();
            RockCannonProjectileEntity projectile = resolveEntity(player, state.entityId);
            if (player == null || projectile == null || !player.isAlive()
                    || !player.serverLevel().dimension().equals(state.dimension)) {
                if (player != null) {
                    discardEntity(server.getLevel(state.dimension), state.entityId);
                }
                iterator.remove();
                continue;
            }

            Vec3 previous = projectile.position();
            Vec3 next = previous.add(state.direction.scale(PROJECTILE_SPEED));
            // Fluids are ignored, so the shot passes through water and is stopped only by block
            // collision shapes.
            HitResult blockHit = player.serverLevel().clip(new ClipContext(previous, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                playImpact(player.serverLevel(), blockHit.getLocation());
                projectile.discard();
                iterator.remove();
                continue;
            }

            LivingEntity target = findTarget(player, state, previous, next);
            if (target != null) {
                // The projectile is consumed whether or not hurt succeeds; particles and sound
                // play only when damage was applied.
                if (target.hurt(player.serverLevel().damageSources().playerAttack(player), DAMAGE)) {
                    Vec3 hit = target.getBoundingBox().getCenter();
                    player.serverLevel().sendParticles(ParticleTypes.POOF, hit.x, hit.y, hit.z, 18,
                            0.35D, 0.45D, 0.35D, 0.08D);
                    player.serverLevel().playSound(null, target.blockPosition(), SoundEvents.STONE_BREAK,
                            SoundSource.PLAYERS, 0.9F, 0.8F);
                }
                projectile.discard();
                iterator.remove();
                continue;
            }

            // Age grows only on ticks that end without an impact, and the final step is never
            // drawn.
            state.age++;
            if (state.age >= MAX_FLIGHT_TICKS) {
                projectile.discard();
                iterator.remove();
                continue;
            }
            projectile.setPose(next, state.direction);
        }
    }

    /**
     * The segment is never zero-length, since the direction is unit length and the speed fixed.
     * E.g. previous (0,0,0), next (0,0,1.55) and a centre at (0.3,1,0.775) give progress 0.5 and
     * the closest point (0,0,0.775).
     */
    private static LivingEntity findTarget(ServerPlayer player, FlightState state, Vec3 previous, Vec3 next) {
        Vec3 segment = next.subtract(previous);
        double segmentLengthSqr = segment.lengthSqr();
        // The box spans the whole step and is widened so targets beside the path are also
        // gathered.
        AABB search = new AABB(
                Math.min(previous.x, next.x),
                Math.min(previous.y, next.y),
                Math.min(previous.z, next.z),
                Math.max(previous.x, next.x),
                Math.max(previous.y, next.y),
                Math.max(previous.z, next.z)).inflate(PROJECTILE_RADIUS);

        LivingEntity closestTarget = null;
        double closestProgress = Double.MAX_VALUE;
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
                entity -> entity != player
                        && entity.isAlive()
                        && entity.isAttackable()
                        && !entity.isSpectator()
                        && !player.isAlliedTo(entity))) {
            Vec3 center = target.getBoundingBox().getCenter();
            // Project the target's centre onto this tick's flight segment and keep the earliest hit.
            double progress = Math.max(0.0D, Math.min(1.0D,
                    center.subtract(previous).dot(segment) / segmentLengthSqr));
            Vec3 closest = previous.add(segment.scale(progress));
            // The target counts only if the closest point lies within its box widened by the
            // shot's radius.
            if (!target.getBoundingBox().inflate(PROJECTILE_RADIUS).contains(closest)) {
                continue;
            }
            // Smallest progress means the earliest point along the step, so the first target
            // reached is hit.
            if (progress < closestProgress) {
                closestProgress = progress;
                closestTarget = target;
            }
        }
        return closestTarget;
    }

    private static void playImpact(ServerLevel level, Vec3 location) {
        level.sendParticles(ParticleTypes.POOF, location.x, location.y, location.z, 24,
                0.4D, 0.4D, 0.4D, 0.1D);
        level.playSound(null, location.x, location.y, location.z, SoundEvents.STONE_BREAK,
                SoundSource.PLAYERS, 1.0F, 0.75F);
    }

    /**
     * Changing dimension, dying, spectating or moving the item out of the recorded hand
     * invalidates the charge; the item is checked by class here rather than against the registry
     * entry.
     */
    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        return player.isAlive()
                && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && player.getItemInHand(state.hand).getItem() instanceof ArrogantWaterDragonKingItem;
    }

    private static boolean isHoldingWaterDragon(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get())
                || player.getOffhandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get());
    }

    private static InteractionHand findHeldHand(ServerPlayer player) {
        if (player.getMainHandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get())) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * A near-zero look vector falls back to +Z so later normalising and scaling stay defined.
     */
    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        return look.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
    }

    private static Vec3 particleOrigin(ServerPlayer player, Vec3 direction) {
        return player.getEyePosition().add(direction.scale(ANIMATION_LOCATOR_DISTANCE));
    }

    /**
     * Looks only in the player's current level; returns null for a missing player, a negative id
     * or an entity of another type.
     */
    private static RockCannonProjectileEntity resolveEntity(ServerPlayer player, int entityId) {
        if (player == null || entityId < 0) {
            return null;
        }
        Entity entity = player.serverLevel().getEntity(entityId);
        return entity instanceof RockCannonProjectileEntity projectile ? projectile : null;
    }

    private static void discardEntity(ServerLevel level, int entityId) {
        if (entityId < 0) {
            return;
        }
        Entity entity = level.getEntity(entityId);
        if (entity != null) {
            entity.discard();
        }
    }

    /**
     * Immutable; a new charge always makes a new instance.
     */
    private record ChargeState(ResourceKey<Level> dimension, long startedTick, InteractionHand hand, int entityId,
                               boolean automaticRelease) {
    }

    private static final class FlightState {
        private final ResourceKey<Level> dimension;
        private final int entityId;
        private final Vec3 direction;
        private int age;

        private FlightState(ResourceKey<Level> dimension, int entityId, Vec3 direction, int age) {
            this.dimension = dimension;
            this.entityId = entityId;
            this.direction = direction;
            this.age = age;
        }
    }
}
