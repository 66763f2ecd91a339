/*
 * Runs a charged fireball skill on the server: action codes from handleAction start a charge,
 * release it, cancel it, or start a charge that fires itself. Per-player state lives in three
 * static UUID-keyed maps, holding the charge in progress, the ball in flight, and the server tick
 * when the skill is ready again. A player is never in both CHARGING and ACTIVE, because
 * beginCharging refuses either and each path removes the charge before launch adds the flight.
 * onServerTick updates charges before flights, so a ball auto-launched this tick also moves this
 * tick. Logout and server-stop handlers drop the state.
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.HellfireBallEntity;
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModSounds;

final class ArrogantWaterDragonUltimateSkillHandler {
    /**
     * Minimum hold before a release launches: 40 ticks, or 2 seconds at 20 ticks per second.
     */
    private static final int CHARGE_TICKS = 40;
    /**
     * 400 ticks, or 20 seconds, counted from launch rather than from the start of the charge.
     */
    private static final int COOLDOWN_TICKS = 20 * 20;
    /**
     * After 100 moves of 1.6 blocks, up to 160 blocks, the ball explodes wherever it is.
     */
    private static final int MAX_FLIGHT_TICKS = 100;
    private static final double PROJECTILE_SPEED = 1.6;
    /**
     * Margin added both to the flight search box and to each candidate's bounding box.
     */
    private static final double HIT_RADIUS = 1.25;
    /**
     * Reach of the entity damage pass in explode; terrain damage uses TERRAIN_EXPLOSION_POWER
     * instead.
     */
    private static final double EXPLOSION_RADIUS = 6.0;
    private static final float TERRAIN_EXPLOSION_POWER = 10.0F;
    private static final float DAMAGE = 50.0F;
    /**
     * Lets the vanilla explosion break blocks while hurting no entity, so entities take damage
     * only from the DAMAGE pass in explode and are not hit twice.
     */
    private static final ExplosionDamageCalculator TERRAIN_ONLY_EXPLOSION = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            return false;
        }
    };

    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    private static final Map<UUID, FlightState> ACTIVE = new HashMap<>();
    /**
     * Absolute server tick at which each player may charge again; entries survive logout.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private ArrogantWaterDragonUltimateSkillHandler() {
    }

    /**
     * Codes 9 and 12 both start a charge, 12 with automatic release at full charge; unknown codes
     * are ignored.
     */
    static void handleAction(ServerPlayer player, int action) {
        switch (action) {
            case 9 -> beginCharging(player, false);
            case 10 -> release(player);
            case 11 -> cancel(player);
            case 12 -> beginCharging(player, true);
            default -> {
            }
        }
    }

    /**
     * True from the start of a charge until the ball explodes or is dropped.
     */
    static boolean isActive(ServerPlayer player) {
        UUID id = player.getUUID();
        return CHARGING.containsKey(id) || ACTIVE.containsKey(id);
    }

    static void onServerTick(ServerTickEvent.Post event) {
        tickCharging(event.getServer());
        tickActive(event.getServer());
    }

    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            ChargeState charge = CHARGING.remove(id);
            // -1 stands for "no entity", which discardEntity ignores.
            discardEntity(player.serverLevel(), charge == null ? -1 : charge.entityId);
            FlightState flight = ACTIVE.remove(id);
            discardEntity(player.serverLevel(), flight == null ? -1 : flight.entityId);
        }
    }

    /**
     * Drops charge and flight entries without discarding their entities; cooldowns are kept until
     * the server has fully stopped.
     */
    static void onServerStopping(ServerStoppingEvent event) {
        CHARGING.clear();
        ACTIVE.clear();
    }

    /**
     * Cooldowns are absolute tick counts, so they are cleared along with the other maps once the
     * server has stopped.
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
     * Returns 0 when there is no entry or it has passed; otherwise the result is at most
     * COOLDOWN_TICKS, so the cast cannot overflow.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    private static void beginCharging(ServerPlayer player, boolean automaticRelease) {
        UUID id = player.getUUID();
        // A charge cannot start while any sibling skill handler reports the player as active, or
        // while this one already is.
        if (!player.isAlive() || player.isSpectator() || !isHoldingWaterDragon(player)
                || CHARGING.containsKey(id) || ACTIVE.containsKey(id)
                || ArrogantWaterDragonSkillHandler.isActive(player)
                || ArrogantWaterDragonSecondSkillHandler.isActive(player)
                || ArrogantWaterDragonThirdSkillHandler.isActive(player)) {
            return;
        }
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(id, 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable("message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.hellfire_ball"), seconds), true);
            return;
        }
        // The main hand is preferred; the chosen hand is stored so isValidCharge requires the item
        // to stay in that same hand.
        InteractionHand hand = findHeldHand(player);
        if (hand == null) {
            return;
        }
        Vec3 direction = normalizedLook(player);
        // The ball exists from the first tick of charging, in CHARGING phase, so players see it
        // grow above the head.
        HellfireBallEntity projectile = new HellfireBallEntity(player.serverLevel());
        projectile.setPhase(HellfireBallEntity.CHARGING);
        projectile.setPose(chargeOrigin(player), direction);
        player.serverLevel().addFreshEntity(projectile);
        // startedTick is the reference for both the minimum hold in release and the age checks in
        // tickCharging.
        CHARGING.put(id, new ChargeState(player.serverLevel().dimension(), now, hand, projectile.getId(),
                automaticRelease));
        player.serverLevel().playSound(null, player.blockPosition(), ModSounds.HELLFIRE_CHARGE.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        ModNetworking.broadcastHellfireRaiseAnimation(player);
    }

    private static void release(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state == null) {
            return;
        }
        long now = player.getServer().getTickCount();
        // A release that comes too early discards the ball and sets no cooldown: started at tick
        // 100 and released at 130 gives 30 < 40.
        if (!isValidCharge(player, state) || now - state.startedTick < CHARGE_TICKS) {
            discardEntity(player.serverLevel(), state.entityId);
            ModNetworking.broadcastHellfireAnimationStop(player);
            return;
        }
        launch(player, state, now);
    }

    private static void cancel(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state != null) {
            discardEntity(player.serverLevel(), state.entityId);
            ModNetworking.broadcastHellfireAnimationStop(player);
        }
    }

    /**
     * Keeps each charging ball above its owner's head every tick, switches its phase, and fires
     * automatic charges.
     */
    private static void tickCharging(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ChargeState state = entry.getValue();
            HellfireBallEntity projectile = resolveEntity(player, state.entityId);
            // A missing player, a missing ball or a broken charge ends the charge; the ball is
            // discarded only when the player is still online.
            if (player == null || projectile == null || !isValidCharge(player, state)) {
                if (player != null) {
                    discardEntity(server.getLevel(state.dimension()), state.entityId);
                    ModNetworking.broadcastHellfireAnimationStop(player);
                }
                iterator.remove();
                continue;
            }
            long age = server.getTickCount() - state.startedTick;
            Vec3 direction = normalizedLook(player);
            projectile.setPose(chargeOrigin(player), direction);
            // Age rises by one per tick, so the loop animation is sent exactly once, at age 10.
            if (age == 10L) {
                ModNetworking.broadcastHellfireRaiseLoopAnimation(player);
            }
            // At full charge the ball moves to LOOPING; a manual charge still waits for a release.
            if (age >= CHARGE_TICKS && projectile.getPhase() == HellfireBallEntity.CHARGING) {
                projectile.setPhase(HellfireBallEntity.LOOPING);
            }
            if (state.automaticRelease && age >= CHARGE_TICKS) {
                // The entry is removed through the iterator first; launch touches only ACTIVE and
                // COOLDOWNS, so the loop over CHARGING stays valid.
                iterator.remove();
                launch(player, state, server.getTickCount());
            }
        }
    }

    /**
     * Callers have already removed the charge, so if the ball has vanished the skill simply ends
     * with no cooldown.
     */
    private static void launch(ServerPlayer player, ChargeState charge, long now) {
        HellfireBallEntity projectile = resolveEntity(player, charge.entityId);
        if (projectile == null) {
            return;
        }
        // The direction is taken once here and stays fixed for the whole flight.
        Vec3 direction = normalizedLook(player);
        Vec3 origin = chargeOrigin(player);
        projectile.setPhase(HellfireBallEntity.LOOPING);
        projectile.setPose(origin, direction);
        // Launching at tick 1000 makes the skill ready at tick 1400.
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        ACTIVE.put(player.getUUID(), new FlightState(player.serverLevel().dimension(), projectile.getId(), direction));
        ModNetworking.broadcastHellfireAnimationStop(player);
        player.serverLevel().playSound(null, player.blockPosition(), ModSounds.HELLFIRE_LAUNCH.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void tickActive(MinecraftServer server) {
        Iterator<Map.Entry<UUID, FlightState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, FlightState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            FlightState state = entry.getValue();
            HellfireBallEntity projectile = resolveEntity(player, state.entityId);
            // Death or a change of dimension drops the ball with no explosion.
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
            // A block anywhere on this tick's segment takes precedence over entities on it, since
            // blocks are checked first.
            HitResult blockHit = player.serverLevel().clip(new ClipContext(previous, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                explode(player.serverLevel(), player, blockHit.getLocation());
                projectile.discard();
                iterator.remove();
                continue;
            }
            LivingEntity hit = findFlightHit(player, previous, next);
            if (hit != null) {
                explode(player.serverLevel(), player, hit.getBoundingBox().getCenter());
                projectile.discard();
                iterator.remove();
                continue;
            }
            // Age counts only moves with no hit, so the 100th move explodes at next without
            // placing the ball there.
            if (++state.age >= MAX_FLIGHT_TICKS) {
                explode(player.serverLevel(), player, next);
                projectile.discard();
                iterator.remove();
                continue;
            }
            projectile.setPose(next, state.direction);
        }
    }

    /**
     * Projects each target's center onto the segment, clamps the projection to the segment, and
     * keeps the earliest target whose box, widened by HIT_RADIUS, contains that nearest point. For
     * start (0,0,0), end (1.6,0,0) and center (0.8,0,1), progress is 0.5 and the nearest point is
     * (0.8,0,0). lengthSqr is always 2.56, since the direction is unit length and the speed is
     * 1.6, so the division is never by zero.
     */
    private static LivingEntity findFlightHit(ServerPlayer player, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        LivingEntity selected = null;
        double selectedProgress = Double.MAX_VALUE;
        AABB search = new AABB(start, end).inflate(HIT_RADIUS);
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
                entity -> validTarget(player, entity))) {
            Vec3 center = target.getBoundingBox().getCenter();
            double progress = Math.max(0.0, Math.min(1.0, center.subtract(start).dot(segment) / lengthSqr));
            Vec3 closest = start.add(segment.scale(progress));
            if (target.getBoundingBox().inflate(HIT_RADIUS).contains(closest) && progress < selectedProgress) {
                selected = target;
                selectedProgress = progress;
            }
        }
        return selected;
    }

    /**
     * Damages living targets first, then breaks terrain and sends particles.
     */
    private static void explode(ServerLevel level, ServerPlayer owner, Vec3 center) {
        AABB area = new AABB(center, center).inflate(EXPLOSION_RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> validTarget(owner, entity)
                        && entity.getBoundingBox().getCenter().distanceTo(center)
                        <= EXPLOSION_RADIUS + entity.getBbWidth() * 0.5)) {
            // Fire is set only when the hit actually lands, so invulnerable or blocked targets are
            // not ignited.
            if (target.hurt(level.damageSources().playerAttack(owner), DAMAGE)) {
                target.setRemainingFireTicks(20 * 5);
            }
        }
        level.explode(owner, Explosion.getDefaultDamageSource(level, owner), TERRAIN_ONLY_EXPLOSION,
                center.x, center.y, center.z, TERRAIN_EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 140, 2.5, 2.5, 2.5, 0.18);
        level.sendParticles(ParticleTypes.LAVA, center.x, center.y, center.z, 24, 1.4, 1.4, 1.4, 0.12);
    }

    /**
     * Excludes the owner, dead or unattackable entities, spectators and the owner's allies.
     */
    private static boolean validTarget(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.isAlive() && entity.isAttackable() && !entity.isSpectator()
                && !player.isAlliedTo(entity);
    }

    /**
     * Checked at release and on every charging tick; any failure ends the charge.
     */
    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        return player.isAlive() && !player.isSpectator()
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

    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // A look vector of near zero length falls back to +Z so the flight never gets a zero
        // direction.
        return look.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : look.normalize();
    }

    private static Vec3 chargeOrigin(ServerPlayer player) {
        // Centered on the player's X and Z, 1.5 blocks above the top of the bounding box.
        return new Vec3(player.getX(), player.getBoundingBox().maxY + 1.5, player.getZ());
    }

    /**
     * Looks only in the player's current level, so a ball left in another dimension resolves to
     * null.
     */
    private static HellfireBallEntity resolveEntity(ServerPlayer player, int entityId) {
        if (player == null || entityId < 0) {
            return null;
        }
        Entity entity = player.serverLevel().getEntity(entityId);
        return entity instanceof HellfireBallEntity hellfire ? hellfire : null;
    }

    private static void discardEntity(ServerLevel level, int entityId) {
        Entity entity = entityId < 0 ? null : level.getEntity(entityId);
        if (entity != null) {
            entity.discard();
        }
    }

    /**
     * Snapshot taken when the charge starts; never changed afterwards.
     */
    private record ChargeState(ResourceKey<Level> dimension, long startedTick, InteractionHand hand, int entityId,
                               boolean automaticRelease) {
    }

    private static final class FlightState {
        private final ResourceKey<Level> dimension;
        private final int entityId;
        private final Vec3 direction;
        /**
         * The only mutable field; it counts completed moves toward MAX_FLIGHT_TICKS.
         */
        private int age;

        private FlightState(ResourceKey<Level> dimension, int entityId, Vec3 direction) {
            this.dimension = dimension;
            this.entityId = entityId;
            this.direction = direction;
        }
    }
}
