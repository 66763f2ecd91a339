/*
 * Runs a charged water cannon skill on the server for players holding an
 * ArrogantWaterDragonKingItem. Each player moves through three static maps keyed by UUID: CHARGING
 * while water gathers, ACTIVE while the beam travels, and COOLDOWNS, which holds the server tick
 * at which the player may cast again. handleAction turns action codes into charge, release, cancel
 * or voice-charge steps. onServerTick then advances charges before beams on every tick. A beam
 * moves forward a fixed distance per tick, damages each enemy once, and stops at its emitter
 * lifetime, its range or the first solid block.
 */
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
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
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;
import net.jalbelio.nera_jadis.registry.ModSounds;

/**
 * All state is static and private, so it is shared across every player and changed only through
 * this class's static methods; each player has at most one entry per map.
 */
final class ArrogantWaterDragonSecondSkillHandler {

    /**
     * Supplies the gather particle count, sphere radius, speed and the eye-relative offset used
     * for both charging and cannon origins.
     */
    private static final SnowstormParticleEffect GATHER_EFFECT = SnowstormParticleEffect.WATER_GATHER;

    /**
     * Supplies the cannon particle settings, the emitter lifetime and the custom direction blended
     * into the player's look.
     */
    private static final SnowstormParticleEffect CANNON_EFFECT = SnowstormParticleEffect.WATER_CANNON;

    /**
     * Twenty server ticks, so one second at the normal tick rate, must pass before a charge may
     * fire.
     */
    private static final int CHARGE_TICKS = 20;

    /**
     * 100 ticks, five seconds, added to the release tick to get the ready-at tick.
     */
    private static final int COOLDOWN_TICKS = 20 * 5;

    /**
     * Caps both how many ticks cannon particles are emitted and how many ticks the beam keeps
     * moving.
     */
    private static final int CANNON_EMITTER_TICKS = CANNON_EFFECT.emitterTicks();

    /**
     * Beam length in blocks when no block is hit; it also bounds the collision raycast.
     */
    private static final double MAX_RANGE = 16.0D;

    /**
     * Blocks travelled per tick; at 1.2 the beam needs 14 ticks to reach 16 blocks (13 × 1.2 =
     * 15.6, 14 × 1.2 = 16.8 clamped to 16), unless the emitter lifetime ends it first.
     */
    private static final double CANNON_SPEED = 1.2D;

    private static final float DAMAGE = 20.0F;

    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();

    private static final Map<UUID, ActiveState> ACTIVE = new HashMap<>();

    /**
     * Values are absolute ready-at ticks from the server's tick counter, not remaining durations.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private ArrogantWaterDragonSecondSkillHandler() {
    }

    /**
     * Codes 1 to 4 map to charge, release, cancel and voice-charge; any other value is silently
     * ignored.
     */
    static void handleAction(ServerPlayer player, int action) {
        switch (action) {
            case 1 -> beginCharging(player);
            case 2 -> release(player);
            case 3 -> cancel(player);
            case 4 -> beginVoiceCharging(player);
            default -> {
            }
        }
    }

    /**
     * The other water dragon skill handlers can read this to refuse to start while a cannon is
     * charging or firing.
     */
    static boolean isActive(ServerPlayer player) {
        UUID id = player.getUUID();
        return CHARGING.containsKey(id) || ACTIVE.containsKey(id);
    }

    /**
     * Charges are ticked before beams, so a charge that auto-releases this tick is put in ACTIVE
     * and moves its first segment in the same tick.
     */
    static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickCharging(server);
        tickActive(server);
    }

    /**
     * Only the charge and beam are dropped; the cooldown entry stays, so logging out and back in
     * does not reset it.
     */
    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            CHARGING.remove(id);
            ACTIVE.remove(id);
        }
    }

    /**
     * Cooldowns are kept here and cleared only once the server has fully stopped.
     */
    static void onServerStopping(ServerStoppingEvent event) {
        CHARGING.clear();
        ACTIVE.clear();
    }

    /**
     * Ready-at ticks belong to this server's tick counter, so they are all discarded when the
     * server stops.
     */
    static void onServerStopped(ServerStoppedEvent event) {
        CHARGING.clear();
        ACTIVE.clear();
        COOLDOWNS.clear();
    }

    static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Example: ready-at 1100 at tick 1040 gives 60; with no entry the default 0 minus now clamps
     * to 0.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    /**
     * Fails silently on any guard, including a charge or beam of this skill or another dragon
     * skill already running, so repeated presses cannot stack.
     */
    private static void beginCharging(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!player.isAlive()
                || player.isSpectator()
                || !isHoldingWaterDragon(player)
                || CHARGING.containsKey(id)
                || ACTIVE.containsKey(id)
                || ArrogantWaterDragonSkillHandler.isActive(player)
                || ArrogantWaterDragonThirdSkillHandler.isActive(player)
                || ArrogantWaterDragonUltimateSkillHandler.isActive(player)) {
            return;
        }

        // The hand is recorded so later checks insist the item stays in that same hand.
        InteractionHand hand = findHeldHand(player);
        if (hand == null) return;

        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(id, 0L);

        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2, exactly 20 gives
            // 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.water_cannon"),
                    seconds
            ), true);
            return;
        }
        // Manual charge: it fires only when a release action arrives after CHARGE_TICKS.
        CHARGING.put(id, new ChargeState(player.serverLevel().dimension(), now, hand, false));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, SoundSource.PLAYERS, 0.65F, 1.25F);
    }

    /**
     * The charge is removed first, so a release that is too early or invalid still ends the
     * charge, and no cooldown is set.
     */
    private static void release(ServerPlayer player) {
        ChargeState charge = CHARGING.remove(player.getUUID());
        if (charge == null) return;

        long now = player.getServer().getTickCount();
        if (!isValidCharge(player, charge) || now - charge.startedTick < CHARGE_TICKS) return;
        startCannon(player);
    }

    private static void cancel(ServerPlayer player) {
        CHARGING.remove(player.getUUID());
    }

    /**
     * Same guards as a manual charge, but a cooldown refusal shows no message, no start sound
     * plays, and tickCharging fires it automatically.
     */
    private static void beginVoiceCharging(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!player.isAlive()
                || player.isSpectator()
                || !isHoldingWaterDragon(player)
                || CHARGING.containsKey(id)
                || ACTIVE.containsKey(id)
                || ArrogantWaterDragonSkillHandler.isActive(player)
                || ArrogantWaterDragonThirdSkillHandler.isActive(player)
                || ArrogantWaterDragonUltimateSkillHandler.isActive(player)) {
            return;
        }

        InteractionHand hand = findHeldHand(player);
        if (hand == null) return;

        long now = player.getServer().getTickCount();
        if (COOLDOWNS.getOrDefault(id, 0L) > now) {
            return;
        }
        CHARGING.put(id, new ChargeState(player.serverLevel().dimension(), now, hand, true));
    }

    /**
     * Each tick, charges whose player left, died, turned spectator, changed dimension or lost the
     * item in the recorded hand are dropped. Otherwise gather and ring particles and sounds are
     * emitted, and voice charges fire.
     */
    private static void tickCharging(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !isValidCharge(player, entry.getValue())) {
                iterator.remove();
                continue;
            }

            // Age counts from the start tick, so the first tick after starting is age 1.
            long age = server.getTickCount() - entry.getValue().startedTick;
            Vec3 direction = cannonDirection(player);
            sendGatherParticleBatch(player.serverLevel(), particleOrigin(player, direction), player);
            // Ring particles go out only on even ages, halving their rate.
            if ((age & 1L) == 0L) {
                sendChargeParticles(player.serverLevel(), player, age);
            }
            // Manual charges pop every 10 ticks with rising pitch: age 10 gives 1.2125, age 20
            // gives 1.275.
            if (!entry.getValue().automaticRelease && age > 0L && age % 10L == 0L) {
                player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 0.35F, 1.15F + (float) age / 160.0F);
            }
            // The entry is removed through the iterator before startCannon, because startCannon
            // writes only to ACTIVE.
            if (entry.getValue().automaticRelease && age >= CHARGE_TICKS) {
                iterator.remove();
                startCannon(player);
            }
        }
    }

    /**
     * Beams stop at once if the player is gone, dead, a spectator, no longer holding the item in
     * either hand, or in another dimension. Otherwise each tick emits particles and damages along
     * the newly covered segment.
     */
    private static void tickActive(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ActiveState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveState> entry = iterator.next();
            ActiveState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null
                    || !player.isAlive()
                    || player.isSpectator()
                    || !isHoldingWaterDragon(player)
                    || !player.serverLevel().dimension().equals(state.dimension)) {
                iterator.remove();
                continue;
            }

            // Particle emission keeps its own counter; startCannon already sent one batch and set
            // it to 1.
            if (state.cannonParticleAge < CANNON_EMITTER_TICKS) {
                sendCannonParticleBatch(player.serverLevel(), state.origin, state.direction, player);
                state.cannonParticleAge++;
            }

            if (state.cannonAge >= CANNON_EMITTER_TICKS) {
                iterator.remove();
                continue;
            }
            // Each tick covers the interval between two clamped distances; at cannonAge 3 that is
            // 3.6 to 4.8 blocks.
            double previousDistance = Math.min(state.cannonAge * CANNON_SPEED, state.maxDistance);
            state.cannonAge++;
            double currentDistance = Math.min(state.cannonAge * CANNON_SPEED, state.maxDistance);
            Vec3 previous = state.origin.add(state.direction.scale(previousDistance));
            Vec3 current = state.origin.add(state.direction.scale(currentDistance));
            damageAlongSegment(player, state, previous, current);
            // The small tolerance treats floating-point near-misses of maxDistance as reaching the
            // block, so the splash plays only when the beam actually arrives.
            if (state.collisionPoint != null && currentDistance >= state.maxDistance - 1.0E-4D) {
                playCannonCollision(player.serverLevel(), state.collisionPoint);
                iterator.remove();
                continue;
            }
            if (currentDistance >= state.maxDistance - 1.0E-4D || state.cannonAge >= CANNON_EMITTER_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * The cooldown begins and the HUD syncs at release, not when the beam ends.
     */
    private static void startCannon(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = player.getServer().getTickCount();
        Vec3 direction = cannonDirection(player);
        Vec3 origin = particleOrigin(player, direction);
        ActiveState state = new ActiveState(level.dimension(), origin, direction);
        ACTIVE.put(player.getUUID(), state);
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);

        // The raycast ignores fluids, so water does not stop the cannon. maxDistance is pulled 0.2
        // blocks short of the surface: a hit 10 blocks away gives 9.8.
        HitResult blockHit = findBlockCollision(level, player, origin, direction);
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            state.collisionPoint = blockHit.getLocation();
            state.maxDistance = Math.max(0.0D, origin.distanceTo(blockHit.getLocation()) - 0.2D);
        }

        sendCannonParticleBatch(level, origin, direction, player);
        state.cannonParticleAge = 1;
        level.playSound(null, player.blockPosition(), ModSounds.WATER_CANNON_RELEASE.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static HitResult findBlockCollision(ServerLevel level, ServerPlayer player, Vec3 origin, Vec3 direction) {
        Vec3 intendedEnd = origin.add(direction.scale(MAX_RANGE));
        return level.clip(new ClipContext(origin, intendedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    private static void playCannonCollision(ServerLevel level, Vec3 location) {
        level.sendParticles(ParticleTypes.SPLASH, location.x, location.y, location.z, 28, 0.35D, 0.25D, 0.35D, 0.12D);
        level.sendParticles(ParticleTypes.BUBBLE, location.x, location.y, location.z, 16, 0.28D, 0.32D, 0.28D, 0.08D);
        level.playSound(null, location.x, location.y, location.z, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 1.0F, 0.85F);
    }

    /**
     * Finds living enemies near the segment covered this tick, checks line of sight from the beam
     * origin, and hurts each target at most once per beam.
     */
    private static void damageAlongSegment(ServerPlayer player, ActiveState state, Vec3 previous, Vec3 current) {
        // A zero-length segment is skipped, which also keeps the division by segmentLengthSqr
        // below from dividing by zero.
        if (current.distanceToSqr(previous) < 1.0E-8D) return;
        ServerLevel level = player.serverLevel();
        // The box around the segment is widened by one block so entities beside the line are still
        // gathered.
        AABB search = new AABB(
                Math.min(previous.x, current.x),
                Math.min(previous.y, current.y),
                Math.min(previous.z, current.z),
                Math.max(previous.x, current.x),
                Math.max(previous.y, current.y),
                Math.max(previous.z, current.z)
        ).inflate(1.0D);

        Vec3 segment = current.subtract(previous);
        double segmentLengthSqr = segment.lengthSqr();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search, entity -> isEnemy(player, entity) && !state.hitTargets.contains(entity.getUUID()))) {
            Vec3 center = target.getBoundingBox().getCenter();
            // Projects the target centre onto the segment and clamps to its ends; for example, a
            // centre past the current end gives progress 1.
            double progress = Math.max(0.0D, Math.min(1.0D, center.subtract(previous).dot(segment) / segmentLengthSqr));
            Vec3 closest = previous.add(segment.scale(progress));
            // A target counts as hit only if its box, grown by 0.65, contains the nearest point of
            // the beam.
            if (!target.getBoundingBox().inflate(0.65D).contains(closest)) continue;
            // A block blocks the hit only if it lies more than 0.2 blocks closer to the origin
            // than the target centre does.
            HitResult blockHit = level.clip(new ClipContext(state.origin, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.getType() != HitResult.Type.MISS
                    && blockHit.getLocation().distanceTo(state.origin) + 0.2D < state.origin.distanceTo(center)) continue;

            // The target is recorded before hurt, so a hurt that returns false still uses up this
            // beam's hit on it.
            state.hitTargets.add(target.getUUID());
            if (target.hurt(level.damageSources().playerAttack(player), DAMAGE)) {
                Vec3 hit = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.SPLASH, hit.x, hit.y, hit.z, 18, 0.4D, 0.55D, 0.4D, 0.08D);
                level.sendParticles(ParticleTypes.BUBBLE, hit.x, hit.y, hit.z, 10, 0.3D, 0.45D, 0.3D, 0.06D);
                level.playSound(null, target.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 0.95F, 1.25F);
            }
        }
    }

    /**
     * Places eight bubbles on a 0.6-block ring 0.75 ahead of the eyes, turning 0.22 rad per age;
     * splashes are added when age is a multiple of 4.
     */
    private static void sendChargeParticles(ServerLevel level, ServerPlayer player, long age) {
        Vec3 direction = normalizedLook(player);
        Vec3 origin = player.getEyePosition().add(direction.scale(0.75D));
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.cross(direction).normalize();
        double rotation = age * 0.22D;
        for (int i = 0; i < 8; i++) {
            double angle = rotation + Math.PI * 2.0D * i / 8.0D;
            Vec3 position = origin.add(right.scale(Math.cos(angle) * 0.6D)).add(up.scale(Math.sin(angle) * 0.6D));
            level.sendParticles(ParticleTypes.BUBBLE, position.x, position.y, position.z, 1, 0.0D, 0.035D, 0.0D, 0.0D);
        }
        if ((age & 3L) == 0L) {
            level.sendParticles(ParticleTypes.SPLASH, origin.x, origin.y, origin.z, 2, 0.18D, 0.18D, 0.18D, 0.02D);
        }
    }

    /**
     * A uniform y and azimuth give evenly spread points on a sphere; the cube-root radius spreads
     * them through its volume unless surfaceOnly is set. Each velocity points back toward the
     * origin.
     */
    private static void sendGatherParticleBatch(ServerLevel level, Vec3 origin, ServerPlayer player) {
        RandomSource random = player.getRandom();
        // The fractional part of the per-tick rate is dropped, so a value below 1 sends nothing.
        int count = (int) Math.floor(GATHER_EFFECT.particlesPerTick());
        for (int i = 0; i < count; i++) {
            double azimuth = random.nextDouble() * Math.PI * 2.0D;
            double y = random.nextDouble() * 2.0D - 1.0D;
            double radial = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            double radius = GATHER_EFFECT.surfaceOnly()
                    ? GATHER_EFFECT.radius()
                    : GATHER_EFFECT.radius() * Math.cbrt(random.nextDouble());
            Vec3 offset = new Vec3(Math.cos(azimuth) * radial, y, Math.sin(azimuth) * radial).scale(radius);
            Vec3 position = origin.add(offset);
            Vec3 velocity = origin.subtract(position).normalize().scale(GATHER_EFFECT.initialSpeedPerTick());
            // With a count of 0, sendParticles uses the offsets as one particle's velocity and the
            // last argument as its speed.
            level.sendParticles(ModParticleTypes.WATER_GATHER.get(), position.x, position.y, position.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    /**
     * Spreads particles over a disc in the plane of the right and beam directions, using a
     * square-root radius for even area density, all moving along the beam.
     */
    private static void sendCannonParticleBatch(ServerLevel level, Vec3 origin, Vec3 direction, ServerPlayer player) {
        RandomSource random = player.getRandom();
        Vec3 right = perpendicularRight(direction);
        int count = (int) Math.floor(CANNON_EFFECT.particlesPerTick());
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = CANNON_EFFECT.surfaceOnly()
                    ? CANNON_EFFECT.radius()
                    : CANNON_EFFECT.radius() * Math.sqrt(random.nextDouble());
            Vec3 position = origin
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(direction.scale(Math.sin(angle) * radius));
            Vec3 velocity = direction.scale(CANNON_EFFECT.initialSpeedPerTick());
            level.sendParticles(ModParticleTypes.WATER_CANNON.get(), position.x, position.y, position.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    /**
     * The effect offset is read as right, up and forward amounts from the eye position, in the
     * frame of the given direction.
     */
    private static Vec3 particleOrigin(ServerPlayer player, Vec3 direction) {
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.cross(direction).normalize();
        double[] offset = GATHER_EFFECT.offset();
        return player.getEyePosition()
                .add(right.scale(offset[0]))
                .add(up.scale(offset[1]))
                .add(direction.scale(offset[2]));
    }

    /**
     * Checks the hand recorded at charge start, so swapping the item to the other hand cancels the
     * charge.
     */
    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        return player.isAlive()
                && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && player.getItemInHand(state.hand).getItem() instanceof ArrogantWaterDragonKingItem;
    }

    private static boolean isHoldingWaterDragon(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof ArrogantWaterDragonKingItem
                || player.getOffhandItem().getItem() instanceof ArrogantWaterDragonKingItem;
    }

    /**
     * Prefers the main hand when both hands hold the item; null means neither does.
     */
    private static InteractionHand findHeldHand(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof ArrogantWaterDragonKingItem) return InteractionHand.MAIN_HAND;
        if (player.getOffhandItem().getItem() instanceof ArrogantWaterDragonKingItem) return InteractionHand.OFF_HAND;
        return null;
    }

    /**
     * Excludes the caster, dead, non-attackable and spectator entities, and anything the player is
     * allied to.
     */
    private static boolean isEnemy(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.isAlive()
                && target.isAttackable()
                && !target.isSpectator()
                && !player.isAlliedTo(target);
    }

    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // A near-zero look vector falls back to +Z so later cross products stay defined.
        return look.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
    }

    /**
     * The custom direction is read as right, up and forward weights in the player's look frame and
     * then normalized.
     */
    private static Vec3 cannonDirection(ServerPlayer player) {
        Vec3 forward = normalizedLook(player);
        Vec3 right = perpendicularRight(forward);
        Vec3 up = right.cross(forward).normalize();
        double[] custom = CANNON_EFFECT.customDirection();
        return right.scale(custom[0]).add(up.scale(custom[1])).add(forward.scale(custom[2])).normalize();
    }

    /**
     * Looking straight up or down makes the cross product with world up almost zero, so +X is used
     * instead.
     */
    private static Vec3 perpendicularRight(Vec3 direction) {
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        return right.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : right.normalize();
    }

    /**
     * automaticRelease is true only for voice-started charges.
     */
    private record ChargeState(ResourceKey<Level> dimension, long startedTick, InteractionHand hand, boolean automaticRelease) {
    }

    /**
     * Mutable per-beam state held in ACTIVE; origin and direction are fixed at release.
     */
    private static final class ActiveState {
        private final ResourceKey<Level> dimension;
        private final Vec3 origin;
        private final Vec3 direction;
        /**
         * UUIDs already struck by this beam, so each entity is damaged at most once.
         */
        private final Set<UUID> hitTargets = new HashSet<>();
        private int cannonAge;
        private int cannonParticleAge;
        /**
         * Starts at full range and is shortened only when the release raycast hits a block.
         */
        private double maxDistance = MAX_RANGE;
        /**
         * Null means no block was hit, so no collision splash plays.
         */
        private Vec3 collisionPoint;

        private ActiveState(ResourceKey<Level> dimension, Vec3 origin, Vec3 direction) {
            this.dimension = dimension;
            this.origin = origin;
            this.direction = direction;
        }
    }
}
