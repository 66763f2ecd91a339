/*
 * Runs a timed flame-breath skill for players holding a given item, and hands the other action
 * codes to sibling skill handlers. activate checks eligibility and cooldown, then stores an
 * ActiveState and a ready-again tick, both keyed by player UUID. onServerTick then walks the
 * active map every tick. It drops entries whose player is gone, dead, spectating, unarmed or in
 * another dimension, and ends expired ones with smoke. Otherwise it draws a particle cone and, on
 * every tenth tick of age, damages living targets inside it. All times are server tick counts held
 * in two static maps shared by the whole server.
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
import net.jalbelio.nera_jadis.registry.ModItems;

public final class ArrogantWaterDragonSkillHandler {
    /**
     * The breath lasts 60 ticks, but the 100-tick cooldown starts at activation, so the skill is
     * ready again 40 ticks after the breath ends.
     */
    private static final int ACTIVE_TICKS = 60;
    private static final int COOLDOWN_TICKS = 100;
    /**
     * Damage fires when age is a multiple of 10 below 60 (ages 0, 10, 20, 30, 40, 50), so a target
     * takes at most six hits per breath.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 10;
    private static final float DAMAGE = 6.0F;
    private static final double RANGE = 12.0D;
    /**
     * The cone radius grows linearly along the axis; at 6 of the 12 blocks it is 0.55 + 2.45 * 0.5
     * = 1.775.
     */
    private static final double START_RADIUS = 0.55D;
    private static final double END_RADIUS = 3.0D;
    /**
     * A key's presence in ACTIVE means a breath is in progress; COOLDOWNS holds the absolute tick
     * when the skill is next usable and is not pruned on expiry.
     */
    private static final Map<UUID, ActiveState> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private ArrogantWaterDragonSkillHandler() {
    }

    /**
     * Action 0 starts the breath, 5–8 and 9–12 go to the third and ultimate handlers, and every
     * other value, including 1–4 and negatives, falls through to the second-skill handler.
     */
    public static void handleAction(ServerPlayer player, int action) {
        if (action == 0) {
            activate(player);
        } else if (action == 5
                || action == 6
                || action == 7
                || action == 8) {
            ArrogantWaterDragonThirdSkillHandler.handleAction(player, action);
        } else if (action == 9
                || action == 10
                || action == 11
                || action == 12) {
            ArrogantWaterDragonUltimateSkillHandler.handleAction(player, action);
        } else {
            ArrogantWaterDragonSecondSkillHandler.handleAction(player, action);
        }
    }

    static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // An explicit iterator lets entries be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, ActiveState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ActiveState state = entry.getValue();
            // These cancellations skip the end effects; leaving the dimension recorded at
            // activation also ends the breath silently.
            if (player == null || !player.isAlive() || player.isSpectator()
                    || !isHoldingWaterDragon(player)
                    || !player.serverLevel().dimension().equals(state.dimension)) {
                iterator.remove();
                continue;
            }
            if (now >= state.endsAt) {
                playEndEffects(player.serverLevel(), player);
                iterator.remove();
                continue;
            }

            Vec3 direction = normalizedLook(player);
            // The same 0.7-block offset ahead of the eyes is used by the start and end effects, so
            // visuals and damage share one origin.
            Vec3 origin = player.getEyePosition().add(direction.scale(0.7D));
            renderFlameCone(player.serverLevel(), origin, direction, now - state.startedAt);
            if ((now - state.startedAt) % DAMAGE_INTERVAL_TICKS == 0L) {
                damageTargets(player.serverLevel(), player, origin, direction);
            }
        }
    }

    /**
     * Only the active breath is dropped on logout; the cooldown deadline stays, so it still
     * applies if the player returns while this server runs.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ACTIVE.remove(player.getUUID());
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE.clear();
    }

    /**
     * Cooldown deadlines are tick counts of this server instance, so they are discarded together
     * with it.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        COOLDOWNS.clear();
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Returns 0 when there is no entry or the deadline has passed; otherwise at most
     * COOLDOWN_TICKS, so the int cast cannot overflow.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    /**
     * Rejects silently while any of the sibling skills is active, so only one of these skills runs
     * at a time.
     */
    private static void activate(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()
                || !isHoldingWaterDragon(player)
                || ACTIVE.containsKey(player.getUUID())
                || ArrogantWaterDragonSecondSkillHandler.isActive(player)
                || ArrogantWaterDragonThirdSkillHandler.isActive(player)
                || ArrogantWaterDragonUltimateSkillHandler.isActive(player)) {
            return;
        }
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2, and 20 ticks
            // gives 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.fire_breath"),
                    seconds
            ), true);
            return;
        }

        // The breath and the cooldown are both recorded before the HUD sync, so the sync runs
        // after both maps have changed.
        ACTIVE.put(player.getUUID(), new ActiveState(player.serverLevel().dimension(), now, now + ACTIVE_TICKS));
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        playStartEffects(player.serverLevel(), player);
    }

    private static boolean isHoldingWaterDragon(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get())
                || player.getOffhandItem().is(ModItems.ARROGANT_WATER_DRAGON_KING.get());
    }

    /**
     * Draws 12 rings spaced 0.95 apart, from 0.75 to 11.2 blocks, with 4, 5 or 6 points each by
     * index mod 3. The vertical axis is squashed to 0.72 of the radius, so rings are ellipses. The
     * phase rotates the points 0.32 radians per tick. Rings 0, 3, 6 and 9 use soul fire.
     */
    private static void renderFlameCone(ServerLevel level, Vec3 origin, Vec3 direction, long age) {
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.cross(direction).normalize();
        double phase = age * 0.32D;
        for (int distanceIndex = 0; distanceIndex < 12; distanceIndex++) {
            double distance = 0.75D + distanceIndex * 0.95D;
            double progress = distance / RANGE;
            double radius = START_RADIUS + (END_RADIUS - START_RADIUS) * progress;
            Vec3 center = origin.add(direction.scale(distance));
            int rays = 4 + (distanceIndex % 3);
            for (int ray = 0; ray < rays; ray++) {
                double angle = phase + Math.PI * 2.0D * ray / rays;
                Vec3 offset = right.scale(Math.cos(angle) * radius)
                        .add(up.scale(Math.sin(angle) * radius * 0.72D));
                Vec3 point = center.add(offset);
                level.sendParticles(distanceIndex % 3 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                        point.x, point.y, point.z, 1,
                        direction.x * 0.04D, direction.y * 0.04D, direction.z * 0.04D, 0.02D);
            }
        }
        // On even ages only, a smoke puff is placed 8.64 blocks out (12 * 0.72) with a spread of
        // 1.05 on each axis.
        if ((age & 1L) == 0L) {
            Vec3 smoke = origin.add(direction.scale(RANGE * 0.72D));
            level.sendParticles(ParticleTypes.SMOKE, smoke.x, smoke.y, smoke.z, 10,
                    END_RADIUS * 0.35D, END_RADIUS * 0.35D, END_RADIUS * 0.35D, 0.01D);
        }
    }

    private static void damageTargets(ServerLevel level, ServerPlayer player, Vec3 origin, Vec3 direction) {
        Vec3 end = origin.add(direction.scale(RANGE));
        // The box around the axis segment is inflated by 4, enough to cover the 3.0 end radius
        // plus target half-width before the exact cone test below.
        AABB search = new AABB(
                Math.min(origin.x, end.x), Math.min(origin.y, end.y), Math.min(origin.z, end.z),
                Math.max(origin.x, end.x), Math.max(origin.y, end.y), Math.max(origin.z, end.z)
        ).inflate(4.0D);
        boolean hitAny = false;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search, entity -> entity != player
                && entity.isAlive()
                && entity.isAttackable()
                && !entity.isSpectator()
                && !player.isAlliedTo(entity))) {
            Vec3 relative = target.getBoundingBox().getCenter().subtract(origin);
            // Projects the target centre onto the axis; targets behind the origin or past 12
            // blocks are skipped.
            double distance = relative.dot(direction);
            if (distance < 0.0D || distance > RANGE) {
                continue;
            }
            double coneRadius = START_RADIUS
                    + (END_RADIUS - START_RADIUS) * (distance / RANGE);
            Vec3 lateral = relative.subtract(direction.scale(distance));
            // A target is hit if the perpendicular offset of its centre is within the cone radius
            // plus half its width, with at least 0.35. For example, 6 blocks out, 2 blocks
            // off-axis, width 0.6: 1.775 + 0.35 = 2.125 ≥ 2, so it is hit.
            double targetPadding = Math.max(0.35D, target.getBbWidth() * 0.5D);
            if (lateral.length() > coneRadius + targetPadding) {
                continue;
            }
            HitResult blockHit = level.clip(new ClipContext(
                    origin,
                    target.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player));
            // Line of sight: a block collision closer than the axial distance minus 0.2 blocks
            // shields the target; fluids are ignored.
            if (blockHit.getType() != HitResult.Type.MISS
                    && blockHit.getLocation().distanceTo(origin) + 0.2D < distance) {
                continue;
            }
            // Fire and hit effects apply only when hurt reports that damage landed.
            if (target.hurt(level.damageSources().playerAttack(player), DAMAGE)) {
                target.setRemainingFireTicks(60);
                Vec3 hit = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.FLAME, hit.x, hit.y, hit.z, 18, 0.35D, 0.5D, 0.35D, 0.06D);
                level.playSound(null, target.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.55F, 1.15F);
                hitAny = true;
            }
        }
        // One extra sound per damage pulse for the caster, however many targets were hit.
        if (hitAny) {
            level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.4F, 0.8F);
        }
    }

    private static void playStartEffects(ServerLevel level, ServerPlayer player) {
        Vec3 direction = normalizedLook(player);
        Vec3 origin = player.getEyePosition().add(direction.scale(0.7D));
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 40, 0.35D, 0.35D, 0.35D, 0.12D);
        level.sendParticles(ParticleTypes.LAVA, origin.x, origin.y, origin.z, 8, 0.2D, 0.2D, 0.2D, 0.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    private static void playEndEffects(ServerLevel level, ServerPlayer player) {
        Vec3 direction = normalizedLook(player);
        Vec3 point = player.getEyePosition().add(direction.scale(0.7D));
        level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 20, 0.35D, 0.35D, 0.35D, 0.03D);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7F, 0.9F);
    }

    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // Falls back to +Z when the look vector is nearly zero, so the normalize call never
        // divides by zero.
        return look.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
    }

    private static Vec3 perpendicularRight(Vec3 direction) {
        // Looking straight up or down makes the cross product with world up vanish, so +X is used
        // instead. renderFlameCone derives its up vector from this result.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        return right.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : right.normalize();
    }

    /**
     * Stores the dimension at activation, the start tick used to compute age, and the end tick,
     * which is start + 60.
     */
    private record ActiveState(ResourceKey<Level> dimension, long startedAt, long endsAt) {
    }
}
