package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.TimeDeprivationRayEntity;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModSounds;

/**
 * Server-side state for the time deprivation ray skill. All maps are static, so they outlive a
 * single server run and are emptied by the stop handlers.
 */
public final class TimeDeprivationRaySkillHandler {
    private static final int COOLDOWN_TICKS = 600;
    private static final int SLOW_TICKS = 200;
    private static final double RAY_RANGE = 16.0D;
    private static final double RAY_WIDTH = 0.85D;
    private static final ResourceLocation SLOW_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("nera_jadis", "time_deprivation_ray_slow");
    public static final double TIME_SCALE = 0.6D;
    private static final int TIME_STEP_DENOMINATOR = 5;
    private static final int TIME_STEP_TICK_COUNT = 3;
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, ActiveRay> ACTIVE_RAYS = new HashMap<>();
    private static final Map<UUID, SlowState> SLOWED = new HashMap<>();
    private static final Map<UUID, Long> INHERITED_SLOWS = new HashMap<>();

    private TimeDeprivationRaySkillHandler() {
    }

    public static void activate(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || !isHoldingStaff(player) || hasActiveRay(player)) {
            return;
        }
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        if (readyAt > now) {
            // Rounds the remaining ticks up to whole seconds, so 21 ticks show as 2 seconds and 20
            // ticks as 1 second.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_cooldown", Component.translatable("skill.nera_jadis.time_deprivation_ray"), seconds), true);
            return;
        }

        ServerLevel level = player.serverLevel();
        TimeDeprivationRayEntity ray = new TimeDeprivationRayEntity(level);
        ray.configure(player);
        level.addFreshEntity(ray);
        // Keyed by the ray's UUID. hasActiveRay scans by owner, which limits each player to one
        // ray at a time.
        ACTIVE_RAYS.put(ray.getUUID(), new ActiveRay(ray, player.getUUID(), level.dimension(), new HashSet<>()));
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        level.playSound(null, player.blockPosition(), ModSounds.TIME_RAY_START.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();

        Iterator<Map.Entry<UUID, ActiveRay>> rays = ACTIVE_RAYS.entrySet().iterator();
        while (rays.hasNext()) {
            ActiveRay active = rays.next().getValue();
            TimeDeprivationRayEntity ray = active.ray;
            if (ray.isRemoved() || !(ray.level() instanceof ServerLevel level)) {
                rays.remove();
                continue;
            }

            ServerPlayer owner = server.getPlayerList().getPlayer(active.ownerId);
            // If the owner leaves, dies, becomes a spectator or changes level, the ray is
            // discarded.
            if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.serverLevel() != level) {
                ray.discard();
                rays.remove();
                continue;
            }

            // Targets are only hit between the ray's hit-enable tick and its lifetime, both
            // inclusive.
            if (ray.tickCount >= TimeDeprivationRayEntity.HIT_ENABLE_TICK && ray.tickCount <= TimeDeprivationRayEntity.LIFETIME_TICKS) {
                hitEntities(level, owner, ray, active.hitTargets);
            }
        }

        Iterator<Map.Entry<UUID, SlowState>> slowed = SLOWED.entrySet().iterator();
        while (slowed.hasNext()) {
            SlowState state = slowed.next().getValue();
            LivingEntity target = state.target;
            if (target.isRemoved() || !target.isAlive() || now >= state.endsAt) {
                removeSlowModifier(target);
                slowed.remove();
            } else if (target.level() instanceof ServerLevel targetLevel) {
                boolean simulationTick = isTimeStepDue(targetLevel.getGameTime(), target.getId());
                // These counters keep falling on ticks where a slowed entity's own step is
                // skipped, so they still run down once per tick. Players get the invulnerability
                // decrement here on every tick, and other entities only on ticks that are not
                // simulation steps.
                if (target.invulnerableTime > 0 && (target instanceof ServerPlayer || !simulationTick)) {
                    target.invulnerableTime--;
                }
                if (target.hurtTime > 0 && !simulationTick) {
                    target.hurtTime--;
                }
            }
        }
        INHERITED_SLOWS.entrySet().removeIf(entry -> now >= entry.getValue());
    }

    public static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    public static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        // A projectile spawned by a slowed owner keeps the owner's slow end time, even after the
        // owner's own slow is gone. The entry is dropped once that time passes.
        Long endsAt = findSlowEnd(projectile.getOwner(), new HashSet<>());
        if (endsAt != null) {
            INHERITED_SLOWS.put(projectile.getUUID(), endsAt);
        }
    }

    public static boolean isEntityTimeSlowed(Entity entity) {
        if (entity == null || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        long now = level.getServer().getTickCount();
        Long endsAt = findSlowEnd(entity, new HashSet<>());
        return endsAt != null && now < endsAt;
    }

    public static boolean shouldSkipEntityTick(Entity entity) {
        if (!isEntityTimeSlowed(entity) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        return !isTimeStepDue(level.getGameTime(), entity.getId());
    }

    private static boolean isTimeStepDue(long gameTime, int entityId) {
        // Adding the entity id staggers the phase, so slowed entities do not all pause on the same
        // game ticks.
        int phase = Math.floorMod(gameTime + entityId, TIME_STEP_DENOMINATOR);
        return isTimeStepDuePhase(phase);
    }

    // A slowed entity advances on TIME_STEP_TICK_COUNT of every TIME_STEP_DENOMINATOR ticks.
    private static boolean isTimeStepDuePhase(int phase) {
        // With 3 of 5, phases 0, 2 and 4 are due (0, 6 mod 5 = 1, 12 mod 5 = 2), and phases 1 and
        // 3 are not (3 and 9 mod 5 = 4).
        return Math.floorMod(phase * (long) TIME_STEP_TICK_COUNT, TIME_STEP_DENOMINATOR) < TIME_STEP_TICK_COUNT;
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID playerId = player.getUUID();
        Iterator<Map.Entry<UUID, ActiveRay>> rays = ACTIVE_RAYS.entrySet().iterator();
        while (rays.hasNext()) {
            ActiveRay active = rays.next().getValue();
            if (active.ownerId.equals(playerId)) {
                active.ray.discard();
                rays.remove();
            }
        }
        // A logged-out player's own slow ends at once. Rays they own are discarded above.
        SlowState state = SLOWED.remove(playerId);
        if (state != null) {
            removeSlowModifier(state.target);
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        discardRaysAndRestoreSlows();
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        discardRaysAndRestoreSlows();
        // Cooldowns are measured in server tick counts, so they are cleared only once the server
        // has fully stopped.
        COOLDOWNS.clear();
    }

    private static void hitEntities(ServerLevel level, ServerPlayer owner, TimeDeprivationRayEntity ray, Set<UUID> hitTargets) {
        Vec3 direction = ray.getBeamDirection();
        // A zero-length direction cannot be normalized, so the ray does nothing that tick.
        if (direction.lengthSqr() < 1.0E-8D) {
            return;
        }
        direction = direction.normalize();
        Vec3 start = ray.position().add(direction.scale(0.05D));
        Vec3 end = start.add(direction.scale(RAY_RANGE));
        // This box is only a coarse prefilter around the beam segment. The exact test follows per
        // target.
        AABB search = new AABB(
                Math.min(start.x, end.x), Math.min(start.y, end.y), Math.min(start.z, end.z),
                Math.max(start.x, end.x), Math.max(start.y, end.y), Math.max(start.z, end.z)
        ).inflate(1.35D);

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search, candidate ->
                candidate != owner
                        && candidate.isAlive()
                        && (candidate instanceof ServerPlayer || candidate.isAttackable())
                        && !candidate.isSpectator()
                        && !hitTargets.contains(candidate.getUUID())
        )) {
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 relative = center.subtract(start);
            double distance = relative.dot(direction);
            // The center is projected onto the beam. Targets behind the start or beyond RAY_RANGE
            // are skipped.
            if (distance < 0.0D || distance > RAY_RANGE) {
                continue;
            }
            Vec3 closest = start.add(direction.scale(distance));
            // The beam counts as touching the target if its nearest point lies inside the target
            // box grown by RAY_WIDTH on every side.
            if (!target.getBoundingBox().inflate(RAY_WIDTH).contains(closest)) {
                continue;
            }
            HitResult blockHit = level.clip(new ClipContext(start, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            // A block between the start and the target center blocks the hit. The 0.2 margin lets
            // a block hit at roughly the target's own distance still count.
            if (blockHit.getType() != HitResult.Type.MISS && blockHit.getLocation().distanceTo(start) + 0.2D < distance) {
                continue;
            }
            // Each ray hits a given target at most once, even though this check runs every tick.
            hitTargets.add(target.getUUID());
            applySlow(target, owner.getServer().getTickCount());
            playHitEffects(level, target);
        }
    }

    private static void applySlow(LivingEntity target, long now) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // A repeated hit resets the end time to now plus SLOW_TICKS instead of stacking.
            speed.removeModifier(SLOW_MODIFIER_ID);
        }
        SLOWED.put(target.getUUID(), new SlowState(target, now + SLOW_TICKS));
    }

    private static void removeSlowModifier(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SLOW_MODIFIER_ID);
        }
    }

    private static void playHitEffects(ServerLevel level, LivingEntity target) {
        Vec3 hit = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.END_ROD, hit.x, hit.y, hit.z, 14, 0.25D, 0.45D, 0.25D, 0.02D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, hit.x, hit.y, hit.z, 8, 0.2D, 0.35D, 0.2D, 0.01D);
        level.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8F, 1.35F);
        ModNetworking.broadcastTimeDeprivationRayHit(target);
    }

    private static boolean isHoldingStaff(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.PLAIN_STAFF.get()) || player.getOffhandItem().is(ModItems.PLAIN_STAFF.get());
    }

    private static boolean hasActiveRay(ServerPlayer player) {
        for (ActiveRay active : ACTIVE_RAYS.values()) {
            if (active.ownerId.equals(player.getUUID())) {
                return true;
            }
        }
        return false;
    }

    private static void discardRaysAndRestoreSlows() {
        for (ActiveRay active : ACTIVE_RAYS.values()) {
            active.ray.discard();
        }
        ACTIVE_RAYS.clear();
        for (SlowState state : SLOWED.values()) {
            removeSlowModifier(state.target);
        }
        SLOWED.clear();
        INHERITED_SLOWS.clear();
    }

    private static Long findSlowEnd(Entity entity, Set<UUID> visited) {
        // The visited set stops owner chains that loop back on themselves. A null entity or a
        // repeated one yields no slow.
        if (entity == null || !visited.add(entity.getUUID())) {
            return null;
        }
        // Lookup order is the entity's own slow first, then its owner chain, then any end time it
        // inherited at spawn.
        SlowState direct = SLOWED.get(entity.getUUID());
        if (direct != null) {
            return direct.endsAt;
        }
        if (entity instanceof Projectile projectile) {
            Long ownerEnd = findSlowEnd(projectile.getOwner(), visited);
            if (ownerEnd != null) {
                return ownerEnd;
            }
        }
        return INHERITED_SLOWS.get(entity.getUUID());
    }

    private record ActiveRay(TimeDeprivationRayEntity ray, UUID ownerId, ResourceKey<Level> dimension, Set<UUID> hitTargets) {
    }

    private record SlowState(LivingEntity target, long endsAt) {
    }
}
