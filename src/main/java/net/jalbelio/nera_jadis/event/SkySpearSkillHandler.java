/*
 * Runs a charged launch skill for the sky spear on the server: the player charges in place, then
 * is lifted straight up, flies forward under power while damaging what it passes through, and
 * finally glides down. Client actions arrive as integer codes through handleAction; a started
 * charge is stored as a ChargeState, and a successful release turns it into a FlightState that
 * moves through ASCENDING, POWERED_FLIGHT and GLIDING. Both kinds of state live in static maps
 * keyed by player UUID and are advanced once per server tick by onServerTick, which also drives
 * SkySpearSecondSkillHandler. Logout, death, dimension change and tossing a spear call cancel,
 * which undoes the glow, the charge effect entity and the gravity and fall-flying changes. A third
 * map records the tick at which each player may launch again.
 */
package net.jalbelio.nera_jadis.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.SkySpearChargeEffectEntity;
import net.jalbelio.nera_jadis.item.SkySpearItem;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.network.payload.SkySpearSkillPayload;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class SkySpearSkillHandler {
    /**
     * Minimum time a charge must be held before release launches, in server ticks (20 ticks, one
     * second). A release at 15 ticks aborts the charge and sets no cooldown.
     */
    private static final int CHARGE_TICKS = 20;
    /**
     * Counted from a successful launch only: release stores now + 400, so at 20 ticks a second the
     * skill is ready again after 20 seconds.
     */
    private static final int COOLDOWN_TICKS = 400;
    /**
     * Target height above the launch point. startFlight caps it two blocks below the build limit,
     * so a launch at Y 300 with a build limit of 320 aims for 318, not 330.
     */
    private static final double ASCENT_HEIGHT = 30.0D;
    /**
     * Upward velocity set again on every ascent tick; at 1.45 per tick a full 30-block climb takes
     * about 21 ticks, inside MAX_ASCENT_TICKS.
     */
    private static final double ASCENT_SPEED = 1.45D;
    /**
     * If the target height is not reached within this many ticks of the ascent phase, the flight
     * ends without powered flight or gliding.
     */
    private static final int MAX_ASCENT_TICKS = 30;
    /**
     * Length of the powered phase; once its age reaches 200 ticks the flight switches to gliding.
     */
    private static final int POWERED_FLIGHT_TICKS = 200;
    private static final double POWERED_FLIGHT_SPEED = 1.32D;
    private static final double DIVE_FLIGHT_SPEED = 2.32D;
    /**
     * A normalized look vector with y below -0.10 counts as diving and uses DIVE_FLIGHT_SPEED; a
     * look y of -0.05 still flies at POWERED_FLIGHT_SPEED.
     */
    private static final double DIVE_LOOK_THRESHOLD = -0.10D;
    /**
     * Holds one entry for each player who is charging. A player is never in this map and
     * FLYING_PLAYERS at once: beginCharging refuses if either has an entry, and release removes
     * the charge before startFlight adds the flight.
     */
    private static final Map<UUID, ChargeState> CHARGING_PLAYERS = new HashMap<>();
    // A hit in one flight can kill another flying player, whose death ends that flight while this map is walked
    private static final Map<UUID, FlightState> FLYING_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the server tick at which the skill is ready again. Expired entries
     * stay until clearCooldowns or server stop; a missing entry reads as 0, meaning ready.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * Only static members; the class is never instantiated.
     */
    private SkySpearSkillHandler() {
    }

    // Actions 0-2 drive the first skill, 3-5 the second skill (start, release, cancel).
    public static void handleAction(ServerPlayer player, int action) {
        switch (action) {
            case SkySpearSkillPayload.START_CHARGING -> beginCharging(player);
            case SkySpearSkillPayload.RELEASE -> release(player);
            case SkySpearSkillPayload.CANCEL -> cancelCharging(player);
            case SkySpearSkillPayload.START_SECOND_CHARGING -> SkySpearSecondSkillHandler.beginCharging(player);
            case SkySpearSkillPayload.RELEASE_SECOND -> SkySpearSecondSkillHandler.release(player);
            case SkySpearSkillPayload.CANCEL_SECOND -> SkySpearSecondSkillHandler.cancelCharging(player);
            default -> {
            }
        }
    }

    /**
     * Runs in the Post phase of every server tick: charging players first, then flying players,
     * then the second skill.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        tickChargingPlayers(event);
        tickFlyingPlayers(event);
        SkySpearSecondSkillHandler.tick(event.getServer());
    }

    /**
     * Cancelling here, while the player is still in the player list, lets restorePlayer put
     * gravity and fall-flying back; the tick loops would only find a null player afterwards and
     * drop the state without restoring those flags.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
            SkySpearSecondSkillHandler.restoreLifted(player);
        }
    }

    /**
     * The tick loops also end a skill on a dimension mismatch, but doing it here ends it at once
     * and with the player object at hand.
     */
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
            SkySpearSecondSkillHandler.restoreLifted(player);
        }
    }

    /**
     * Tossing any sky spear ends every skill of the player, not only when the tossed stack is the
     * bound one. The tossed stack is reset directly because it has left the inventory that
     * setSpearGlow scans.
     */
    public static void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && event.getEntity().getItem().is(ModItems.SKY_SPEAR.get())) {
            cancel(player);
            SkySpearItem.setChargingGlow(event.getEntity().getItem(), false);
            SkySpearItem.setPlayerAnimation(event.getEntity().getItem(), 0);
        }
    }

    /**
     * Only players are handled. A death can occur while tickFlyingPlayers walks FLYING_PLAYERS,
     * which is why that map is concurrent and why the loop rechecks each entry.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
            SkySpearSecondSkillHandler.restoreLifted(player);
        }
    }

    /**
     * Undoes visible effects before shutdown: charge effect entities are discarded even for
     * players no longer online, and flight flags are restored for players still online. The map
     * entries themselves are left for onServerStopped to clear.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        for (UUID playerId : CHARGING_PLAYERS.keySet()) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            ChargeState state = CHARGING_PLAYERS.get(playerId);
            if (player != null) {
                clearChargingGlow(player, state);
            }
            discardChargeEffect(event.getServer(), state);
        }
        for (var entry : FLYING_PLAYERS.entrySet()) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                restorePlayer(player, entry.getValue());
            }
        }
        SkySpearSecondSkillHandler.onServerStopping(event.getServer());
    }

    /**
     * The maps are static, so clearing them here keeps charges, flights and cooldowns from
     * carrying into a later server started in the same process.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        CHARGING_PLAYERS.clear();
        FLYING_PLAYERS.clear();
        COOLDOWNS.clear();
        SkySpearSecondSkillHandler.onServerStopped();
    }

    /**
     * True only while the player is in the GLIDING phase, still in the dimension the flight began
     * in, and still holds the bound spear or has a thrown spear from the second skill. Any other
     * entity, or a player with no flight, gives false.
     */
    public static boolean shouldKeepVanillaGliding(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            FlightState state = FLYING_PLAYERS.get(player.getUUID());
            return state != null
                    && state.phase == FlightPhase.GLIDING
                    && player.serverLevel().dimension().equals(state.dimension)
                    && hasSpearForFirstSkill(player, state);
        }
        return false;
    }

    /**
     * True while the first skill is either charging or in any flight phase.
     */
    static boolean hasFirstSkillActive(ServerPlayer player) {
        UUID playerId = player.getUUID();
        return CHARGING_PLAYERS.containsKey(playerId) || FLYING_PLAYERS.containsKey(playerId);
    }

    static boolean isFirstSkillCharging(ServerPlayer player) {
        return CHARGING_PLAYERS.containsKey(player.getUUID());
    }

    /**
     * isBoundSpearHeld compares stacks by reference, so when the second skill hands back a
     * different stack instance the flight is rebound to it and its hand; otherwise the next tick
     * would fail the check and end the flight. Without an active flight nothing changes.
     */
    static void onSecondSpearReturned(ServerPlayer player, InteractionHand hand, ItemStack returnedStack) {
        FlightState state = FLYING_PLAYERS.get(player.getUUID());
        if (state != null) {
            state.hand = hand;
            state.spearStack = returnedStack;
        }
    }

    /**
     * Removing the entry makes the next lookup default to 0, so the first skill is ready at once;
     * the second skill's cooldown is cleared too.
     */
    public static void clearCooldowns(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
        SkySpearSecondSkillHandler.clearCooldown(player);
    }

    /**
     * Ready-at tick minus the current tick, floored at zero: ready at 1400 and now 1250 gives 150;
     * now 1500 gives 0; no entry gives 0.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    /**
     * Refuses to start while dead, spectating, already charging or flying, or while the second
     * skill is active. On success it spawns the charge effect entity, records a ChargeState, marks
     * the spear stack glowing with animation 1, tells clients and pins the player at once.
     */
    private static void beginCharging(ServerPlayer player) {
        if (!player.isAlive()
                || player.isSpectator()
                || CHARGING_PLAYERS.containsKey(player.getUUID())
                || FLYING_PLAYERS.containsKey(player.getUUID())
                || SkySpearSecondSkillHandler.isActive(player)) {
            return;
        }

        // The main hand is checked first, so with a spear in each hand the main-hand stack becomes
        // the bound one.
        InteractionHand hand = getHeldSpearHand(player);
        if (hand == null) {
            return;
        }

        ItemStack spear = player.getItemInHand(hand);
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        // A ready-at tick equal to now already counts as ready.
        if (readyAt > now) {
            // Remaining cooldown rounded up to whole seconds.
            long seconds = ((readyAt - now) + 19L) / 20L;
            // With 21 ticks left the rounding gives (21 + 19) / 20 = 2 seconds; exactly 20 ticks
            // gives 1. The message goes to the action bar because the second argument is true.
            player.displayClientMessage(
                    Component.translatable(
                            "message.nera_jadis.skill_cooldown",
                            Component.translatable("skill.nera_jadis.circumsky_flight"),
                            seconds
                    ),
                    true
            );
            return;
        }

        // The effect entity is spawned before the state is built so its UUID can be stored;
        // findChargeEffect later looks it up by that UUID in the recorded dimension.
        SkySpearChargeEffectEntity chargeEffect = new SkySpearChargeEffectEntity(player.serverLevel());
        chargeEffect.configure(player);
        player.serverLevel().addFreshEntity(chargeEffect);
        // startedTick uses the server tick count, the same clock release and tickChargingPlayers
        // compare it against; lockedPosition is where holdChargingPlayer keeps the player.
        ChargeState state = new ChargeState(
                player.serverLevel().dimension(),
                now,
                player.position(),
                hand,
                spear,
                chargeEffect.getUUID()
        );
        CHARGING_PLAYERS.put(player.getUUID(), state);
        SkySpearItem.setChargingGlow(spear, true);
        SkySpearItem.setPlayerAnimation(spear, 1);
        ModNetworking.broadcastSkySpearChargeState(player, true);
        ModNetworking.broadcastSkySpearChargeAnimation(player);
        // Pinning now, not only on the next tick, stops any movement already under way when the
        // charge begins.
        holdChargingPlayer(player, state);
        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                SoundEvents.ILLUSIONER_PREPARE_MIRROR,
                SoundSource.PLAYERS,
                0.9F,
                1.35F
        );
        sendChargingParticles(player.serverLevel(), player, 0L);
    }

    /**
     * The state is removed before any check, so every path out of release leaves the player no
     * longer charging, and clients are told so even when the launch is refused.
     */
    private static void release(ServerPlayer player) {
        ChargeState state = CHARGING_PLAYERS.remove(player.getUUID());
        if (state == null) {
            return;
        }
        ModNetworking.broadcastSkySpearChargeState(player, false);

        long now = player.getServer().getTickCount();
        // A refused release clears glow, effect and animation but sets no cooldown. With a start
        // at tick 1000, releasing at 1015 fails the 20-tick minimum, while releasing at 1020
        // launches.
        if (!player.isAlive()
                || player.isSpectator()
                || !player.serverLevel().dimension().equals(state.dimension)
                || !isBoundSpearHeld(player, state.hand, state.spearStack)
                || now - state.startedTick < CHARGE_TICKS) {
            clearChargingGlow(player, state);
            discardChargeEffect(player.getServer(), state);
            ModNetworking.broadcastSkySpearAnimationStop(player);
            return;
        }

        // On success the charge effect is told to contract instead of being discarded, and the
        // spear switches to animation 2 for the ascent.
        contractChargeEffect(player.getServer(), state);
        SkySpearItem.setPlayerAnimation(state.spearStack, 2);
        startFlight(player, state.hand, state.spearStack);
        ModNetworking.broadcastSkySpearAscentAnimation(player);
        // The cooldown is set only here, on an actual launch.
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
    }

    /**
     * Ends only a charge; a flight already under way is left alone, and nothing happens when the
     * player is not charging.
     */
    private static void cancelCharging(ServerPlayer player) {
        ChargeState state = CHARGING_PLAYERS.remove(player.getUUID());
        if (state != null) {
            clearChargingGlow(player, state);
            discardChargeEffect(player.getServer(), state);
            ModNetworking.broadcastSkySpearChargeState(player, false);
            ModNetworking.broadcastSkySpearAnimationStop(player);
        }
    }

    /**
     * Ends the charge, the flight and the second skill, returning true if any of them was active.
     * The compound assignment calls SkySpearSecondSkillHandler.cancel even when the first skill
     * was already cancelled, so both skills always get cleaned up.
     */
    public static boolean cancel(ServerPlayer player) {
        boolean canceled = false;
        ChargeState chargeState = CHARGING_PLAYERS.remove(player.getUUID());
        if (chargeState != null) {
            clearChargingGlow(player, chargeState);
            discardChargeEffect(player.getServer(), chargeState);
            ModNetworking.broadcastSkySpearChargeState(player, false);
            ModNetworking.broadcastSkySpearAnimationStop(player);
            canceled = true;
        }
        FlightState flightState = FLYING_PLAYERS.remove(player.getUUID());
        if (flightState != null) {
            restorePlayer(player, flightState);
            canceled = true;
        }
        canceled |= SkySpearSecondSkillHandler.cancel(player);
        return canceled;
    }

    /**
     * Entries are removed through the iterator because the backing HashMap would fail on removal
     * during iteration otherwise.
     */
    private static void tickChargingPlayers(ServerTickEvent.Post event) {
        long now = event.getServer().getTickCount();
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ChargeState state = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // For a player who is no longer online the stored stack is reset directly, since there
            // is no inventory to scan through setSpearGlow.
            if (player == null) {
                SkySpearItem.setChargingGlow(state.spearStack, false);
                SkySpearItem.setPlayerAnimation(state.spearStack, 0);
                discardChargeEffect(event.getServer(), state);
                iterator.remove();
                continue;
            }

            // Losing the bound spear, dying, spectating or changing dimension aborts the charge
            // with no launch and no cooldown.
            if (!player.isAlive()
                    || player.isSpectator()
                    || !player.serverLevel().dimension().equals(state.dimension)
                    || !isBoundSpearHeld(player, state.hand, state.spearStack)) {
                clearChargingGlow(player, state);
                discardChargeEffect(event.getServer(), state);
                ModNetworking.broadcastSkySpearChargeState(player, false);
                ModNetworking.broadcastSkySpearAnimationStop(player);
                iterator.remove();
                continue;
            }

            // Glow and the position pin are reapplied every tick so nothing that resets them in
            // between sticks.
            SkySpearItem.setChargingGlow(state.spearStack, true);
            holdChargingPlayer(player, state);
            // Particles are sent on even charge ages only (0, 2, 4, and so on), halving the
            // particle packets.
            long chargeAge = now - state.startedTick;
            if (chargeAge % 2L == 0L) {
                sendChargingParticles(player.serverLevel(), player, chargeAge);
            }
        }
    }

    /**
     * Each phase handler returns true when the flight has ended and the player's flags are already
     * restored; the loop then drops the entry.
     */
    private static void tickFlyingPlayers(ServerTickEvent.Post event) {
        Iterator<Map.Entry<UUID, FlightState>> iterator = FLYING_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            FlightState state = entry.getValue();
            // Skips a state that a death earlier in this tick already ended
            if (FLYING_PLAYERS.get(entry.getKey()) != state) {
                continue;
            }
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // An offline player's flags cannot be restored here; only the stored stack is reset
            // before the entry is dropped.
            if (player == null) {
                SkySpearItem.setChargingGlow(state.spearStack, false);
                SkySpearItem.setPlayerAnimation(state.spearStack, 0);
                iterator.remove();
                continue;
            }

            // Any of these ends the flight at once, whatever the phase, and restores the player's
            // original gravity and fall-flying state.
            if (!player.isAlive()
                    || !player.serverLevel().dimension().equals(state.dimension)
                    || !hasSpearForFirstSkill(player, state)) {
                restorePlayer(player, state);
                iterator.remove();
                continue;
            }

            // Phase age is measured in level game time, the clock startFlight and beginPhase
            // record, not the server tick count used for charging.
            long phaseAge = player.serverLevel().getGameTime() - state.phaseStartedTick;
            boolean finished = switch (state.phase) {
                case ASCENDING -> tickAscending(player, state, phaseAge);
                case POWERED_FLIGHT -> tickPoweredFlight(player, state, phaseAge);
                case GLIDING -> tickGliding(player, state);
            };
            if (finished) {
                iterator.remove();
            }
        }
    }

    /**
     * Snapshots the player's own no-gravity and fall-flying flags so restorePlayer can put them
     * back, then launches straight up with gravity off. lastPosition starts at the launch point.
     */
    private static void startFlight(ServerPlayer player, InteractionHand hand, ItemStack spearStack) {
        ServerLevel level = player.serverLevel();
        double targetY = Math.min(player.getY() + ASCENT_HEIGHT, level.getMaxBuildHeight() - 2.0D);
        FlightState state = new FlightState(
                level.dimension(),
                player.isNoGravity(),
                player.isFallFlying(),
                targetY,
                level.getGameTime(),
                hand,
                spearStack,
                player.position()
        );
        FLYING_PLAYERS.put(player.getUUID(), state);
        player.setNoGravity(true);
        // Any glide already in progress is stopped so the climb is purely vertical.
        player.stopFallFlying();
        player.setPose(Pose.STANDING);
        player.setDeltaMovement(0.0D, ASCENT_SPEED, 0.0D);
        // Flags the velocity change to be sent to the client, which would otherwise keep
        // predicting its own motion.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        playLaunchEffects(level, player);
    }

    /**
     * Returns false while the climb continues or after switching to powered flight, and true only
     * when the climb fails.
     */
    private static boolean tickAscending(ServerPlayer player, FlightState state, long phaseAge) {
        ServerLevel level = player.serverLevel();
        player.setNoGravity(true);
        player.stopFallFlying();
        player.setPose(Pose.STANDING);
        player.fallDistance = 0.0F;

        // The climb moves 1.45 blocks a tick and can overshoot: with a target of 94 a player at
        // 94.25 is moved back down to exactly 94 before powered flight starts.
        if (player.getY() >= state.targetY) {
            player.teleportTo(player.getX(), state.targetY, player.getZ());
            state.beginPhase(FlightPhase.POWERED_FLIGHT, level.getGameTime());
            // Resetting lastPosition here keeps the first powered-flight damage sweep from
            // covering the whole vertical climb.
            state.lastPosition = player.position();
            keepFallFlying(player);
            Vec3 direction = normalizedLook(player);
            player.setDeltaMovement(direction.scale(POWERED_FLIGHT_SPEED));
            player.hurtMarked = true;
            level.sendParticles(
                    ParticleTypes.END_ROD,
                    player.getX(),
                    player.getY() + 0.8D,
                    player.getZ(),
                    45,
                    0.7D,
                    0.7D,
                    0.7D,
                    0.12D
            );
            return false;
        }

        // Blocked overhead or took too long to reach the target height.
        if (player.verticalCollision || phaseAge >= MAX_ASCENT_TICKS) {
            // A failed climb ends the flight outright, with no gliding phase.
            restorePlayer(player, state);
            return true;
        }

        // Velocity is reapplied each tick so collisions or drag cannot slow the climb.
        player.setDeltaMovement(0.0D, ASCENT_SPEED, 0.0D);
        player.hurtMarked = true;
        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(),
                player.getY() + 0.2D,
                player.getZ(),
                10,
                0.35D,
                0.15D,
                0.35D,
                0.04D
        );
        level.sendParticles(
                ParticleTypes.END_ROD,
                player.getX(),
                player.getY() + 0.5D,
                player.getZ(),
                6,
                0.30D,
                0.45D,
                0.30D,
                0.05D
        );
        return false;
    }

    /**
     * Damage is dealt first, covering the movement since the last tick, so targets passed on the
     * tick the flight ends are still hit.
     */
    private static boolean tickPoweredFlight(ServerPlayer player, FlightState state, long phaseAge) {
        ServerLevel level = player.serverLevel();
        damageEntitiesAlongFlightPath(player, state);

        if (player.onGround() || player.isInWater()) {
            restorePlayer(player, state);
            return true;
        }

        // A collision drops into gliding with 35 percent of the current velocity; a speed of 1.32
        // becomes about 0.46.
        if (player.horizontalCollision || player.verticalCollision) {
            beginGliding(player, state);
            player.setDeltaMovement(player.getDeltaMovement().scale(0.35D));
            player.hurtMarked = true;
            return false;
        }

        keepFallFlying(player);
        // Direction follows the look vector each tick, so steering is done by looking; velocity is
        // set outright, not added to.
        Vec3 direction = normalizedLook(player);
        boolean diving = direction.y < DIVE_LOOK_THRESHOLD;
        Vec3 velocity = direction.scale(diving ? DIVE_FLIGHT_SPEED : POWERED_FLIGHT_SPEED);
        player.setDeltaMovement(velocity);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;

        // The trail sits 0.75 blocks behind the player along the look direction and 0.65 blocks
        // up.
        double trailX = player.getX() - direction.x * 0.75D;
        double trailY = player.getY() + 0.65D - direction.y * 0.75D;
        double trailZ = player.getZ() - direction.z * 0.75D;
        if (diving) {
            level.sendParticles(
                    DustParticleOptions.REDSTONE,
                    trailX,
                    trailY,
                    trailZ,
                    24,
                    0.30D,
                    0.30D,
                    0.30D,
                    0.16D
            );
            level.sendParticles(
                    ParticleTypes.FLAME,
                    trailX,
                    trailY,
                    trailZ,
                    8,
                    0.20D,
                    0.20D,
                    0.20D,
                    0.08D
            );
        } else {
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    trailX,
                    trailY,
                    trailZ,
                    7,
                    0.20D,
                    0.20D,
                    0.20D,
                    0.04D
            );
            // Sparks are sent on even phase ages only.
            if (phaseAge % 2L == 0L) {
                level.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        player.getX(),
                        player.getY() + 0.70D,
                        player.getZ(),
                        5,
                        0.25D,
                        0.25D,
                        0.25D,
                        0.08D
                );
            }
        }

        // The switch happens after this tick's velocity and particles, so the last powered tick
        // still flies at full speed.
        if (phaseAge >= POWERED_FLIGHT_TICKS) {
            beginGliding(player, state);
        }
        return false;
    }

    /**
     * Gliding has no time limit; it ends here only on ground or water, otherwise through the
     * checks in tickFlyingPlayers. Gravity is on and the fall-flying pose is reasserted every
     * tick.
     */
    private static boolean tickGliding(ServerPlayer player, FlightState state) {
        if (player.onGround() || player.isInWater()) {
            restorePlayer(player, state);
            return true;
        }

        player.setNoGravity(false);
        player.startFallFlying();
        player.setPose(Pose.FALL_FLYING);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        // Uses the player's own tick counter, so clouds appear on every third tick of the player,
        // not of the phase.
        if (player.tickCount % 3 == 0) {
            player.serverLevel().sendParticles(
                    ParticleTypes.CLOUD,
                    player.getX(),
                    player.getY() + 0.45D,
                    player.getZ(),
                    3,
                    0.18D,
                    0.12D,
                    0.18D,
                    0.015D
            );
        }
        return false;
    }

    /**
     * The flight stays in FLYING_PLAYERS in the GLIDING phase, so tickGliding keeps handling it;
     * only glow and animation end here.
     */
    private static void beginGliding(ServerPlayer player, FlightState state) {
        state.beginPhase(FlightPhase.GLIDING, player.serverLevel().getGameTime());
        setSpearGlow(player, state.spearStack, false);
        ModNetworking.broadcastSkySpearAnimationStop(player);
        player.setNoGravity(false);
        player.startFallFlying();
        player.setPose(Pose.FALL_FLYING);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    /**
     * Gravity off with the fall-flying pose gives the powered phase its straight line; sprinting
     * is turned off each call.
     */
    private static void keepFallFlying(ServerPlayer player) {
        player.setNoGravity(true);
        player.startFallFlying();
        player.setPose(Pose.FALL_FLYING);
        player.setSprinting(false);
        player.fallDistance = 0.0F;
    }

    // Pins the player horizontally to where charging began; only downward motion is kept.
    private static void holdChargingPlayer(ServerPlayer player, ChargeState state) {
        Vec3 lockedPosition = state.lockedPosition;
        Vec3 movement = player.getDeltaMovement();
        double horizontalDistanceSqr =
                Mth.square(player.getX() - lockedPosition.x) + Mth.square(player.getZ() - lockedPosition.z);
        // The squared threshold of 0.000001 is a drift of 0.001 blocks, so the player is only
        // teleported back after actually moving, not on every tick.
        if (horizontalDistanceSqr > 0.000001D) {
            player.teleportTo(
                    player.serverLevel(),
                    lockedPosition.x,
                    player.getY(),
                    lockedPosition.z,
                    player.getYRot(),
                    player.getXRot()
            );
        }
        // Upward motion is dropped and falling kept: a jump velocity of 0.42 becomes 0, while -0.3
        // stays -0.3.
        player.setDeltaMovement(0.0D, Math.min(0.0D, movement.y), 0.0D);
        player.hurtMarked = true;
        player.setSprinting(false);
    }

    /**
     * Puts back the gravity and fall-flying flags captured at launch, resets fall distance and
     * clears glow and animation. It does not remove the map entry; every caller does that itself.
     */
    private static void restorePlayer(ServerPlayer player, FlightState state) {
        player.setNoGravity(state.originalNoGravity);
        if (state.originalFallFlying) {
            player.startFallFlying();
        } else {
            player.stopFallFlying();
        }
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        setSpearGlow(player, state.spearStack, false);
        ModNetworking.broadcastSkySpearAnimationStop(player);
    }

    /**
     * Eight particles circle the player, turning 0.24 radians per tick of charge age and stepping
     * up 0.13 blocks each; every third one (indices 0, 3 and 6) is a soul fire flame. The radius
     * grows from 1.75 to a cap of 2.2: age 10 gives about 1.97, and from about age 20 it stays at
     * 2.2.
     */
    private static void sendChargingParticles(ServerLevel level, ServerPlayer player, long chargeAge) {
        double rotation = chargeAge * 0.24D;
        for (int i = 0; i < 8; i++) {
            double angle = rotation + (Math.PI * 2.0D * i / 8.0D);
            double radius = 1.75D + Math.min(0.45D, chargeAge / 45.0D);
            level.sendParticles(
                    i % 3 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.20D + (i * 0.13D),
                    player.getZ() + Math.sin(angle) * radius,
                    1,
                    0.01D,
                    0.02D,
                    0.01D,
                    0.01D
            );
        }
        // Four sparks turn the other way at a fixed radius of 1.75.
        for (int i = 0; i < 4; i++) {
            double angle = -rotation + (Math.PI * 2.0D * i / 4.0D);
            level.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    player.getX() + Math.cos(angle) * 1.75D,
                    player.getY() + 0.65D + (i * 0.18D),
                    player.getZ() + Math.sin(angle) * 1.75D,
                    1,
                    0.01D,
                    0.02D,
                    0.01D,
                    0.04D
            );
        }
    }

    /**
     * Launch burst: 36 flames around the feet with a radius cycling through 0.55, 0.83, 1.11 and
     * 1.39 by index, plus a wide END_ROD spray and an explosion sound.
     */
    private static void playLaunchEffects(ServerLevel level, ServerPlayer player) {
        level.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER,
                player.getX(),
                player.getY() + 0.10D,
                player.getZ(),
                2,
                0.15D,
                0.05D,
                0.15D,
                0.0D
        );
        for (int i = 0; i < 36; i++) {
            double angle = Math.PI * 2.0D * i / 36.0D;
            double radius = 0.55D + ((i % 4) * 0.28D);
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.08D,
                    player.getZ() + Math.sin(angle) * radius,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.08D
            );
        }
        level.sendParticles(
                ParticleTypes.END_ROD,
                player.getX(),
                player.getY() + 0.20D,
                player.getZ(),
                70,
                1.25D,
                0.18D,
                1.25D,
                0.20D
        );
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS,
                1.15F,
                1.45F
        );
    }

    /**
     * A look vector of nearly zero length falls back to +Z so normalize never divides by zero.
     */
    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        return look.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
    }

    /**
     * Returns the main-hand spear first, then the off-hand one, and ItemStack.EMPTY when neither
     * hand holds one.
     */
    private static ItemStack getHeldSpear(ServerPlayer player) {
        if (player.getMainHandItem().is(ModItems.SKY_SPEAR.get())) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().is(ModItems.SKY_SPEAR.get())) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Uses the same main-hand-first order; null means no spear in either hand.
     */
    private static InteractionHand getHeldSpearHand(ServerPlayer player) {
        if (player.getMainHandItem().is(ModItems.SKY_SPEAR.get())) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().is(ModItems.SKY_SPEAR.get())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Compares by reference, not by item type: a different stack of the same spear in that hand
     * fails, as does a stack that has been replaced in the slot.
     */
    private static boolean isBoundSpearHeld(ServerPlayer player, InteractionHand hand, ItemStack originalStack) {
        return player.getItemInHand(hand) == originalStack && originalStack.is(ModItems.SKY_SPEAR.get());
    }

    /**
     * While the second skill has the spear thrown, the flight continues without the spear in hand.
     */
    private static boolean hasSpearForFirstSkill(ServerPlayer player, FlightState state) {
        return isBoundSpearHeld(player, state.hand, state.spearStack)
                || SkySpearSecondSkillHandler.hasThrownSpear(player);
    }

    // Each entity is hit at most once per flight.
    private static void damageEntitiesAlongFlightPath(ServerPlayer player, FlightState state) {
        Vec3 currentPosition = player.position();
        // The vector points from the current position back to the last one, so expanding the box
        // by it stretches it over this tick's path; moving from x 10 to 11.32 stretches it 1.32
        // blocks back along x before the 0.35 padding.
        Vec3 previousToCurrent = state.lastPosition.subtract(currentPosition);
        AABB path = player.getBoundingBox().expandTowards(previousToCurrent).inflate(0.35D);
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                path,
                living -> living != player && living.isAlive() && living.isAttackable() && !player.isAlliedTo(living)
        )) {
            // The UUID is recorded before hurt is called, so a target is not hit again in this
            // flight whatever hurt returns.
            if (!state.hitEntities.add(target.getUUID())) {
                continue;
            }
            Vec3 hit = target.getBoundingBox().getCenter();
            // Deals 40 damage as an attack by the player.
            target.hurt(player.serverLevel().damageSources().playerAttack(player), 40.0F);
            player.serverLevel().sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    hit.x,
                    hit.y,
                    hit.z,
                    24,
                    0.40D,
                    0.50D,
                    0.40D,
                    0.14D
            );
            player.serverLevel().sendParticles(
                    ParticleTypes.END_ROD,
                    hit.x,
                    hit.y,
                    hit.z,
                    16,
                    0.30D,
                    0.40D,
                    0.30D,
                    0.10D
            );
            player.serverLevel().playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.TRIDENT_HIT,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.2F
            );
        }
        // Updated after every sweep so the next tick covers only the new movement.
        state.lastPosition = currentPosition;
    }

    /**
     * Looks in the main inventory, the off-hand slot and the stack held on the cursor in an open
     * menu.
     */
    private static boolean hasSpearInPossession(ServerPlayer player) {
        return player.getInventory().items.stream().anyMatch(SkySpearSkillHandler::isSpear)
                || player.getInventory().offhand.stream().anyMatch(SkySpearSkillHandler::isSpear)
                || isSpear(player.containerMenu.getCarried());
    }

    private static boolean isSpear(ItemStack stack) {
        return stack.is(ModItems.SKY_SPEAR.get());
    }

    private static void clearChargingGlow(ServerPlayer player, ChargeState state) {
        setSpearGlow(player, state.spearStack, false);
    }

    /**
     * Does nothing when the effect entity or its level can no longer be found.
     */
    private static void contractChargeEffect(MinecraftServer server, ChargeState state) {
        SkySpearChargeEffectEntity effect = findChargeEffect(server, state);
        if (effect != null) {
            effect.beginContraction();
        }
    }

    private static void discardChargeEffect(MinecraftServer server, ChargeState state) {
        SkySpearChargeEffectEntity effect = findChargeEffect(server, state);
        if (effect != null) {
            effect.discard();
        }
    }

    /**
     * Returns null for a null state, an unloaded level, or a UUID that no longer names a charge
     * effect entity.
     */
    private static SkySpearChargeEffectEntity findChargeEffect(MinecraftServer server, ChargeState state) {
        if (state == null) {
            return null;
        }
        ServerLevel level = server.getLevel(state.dimension);
        if (level == null) {
            return null;
        }
        return level.getEntity(state.effectId) instanceof SkySpearChargeEffectEntity effect ? effect : null;
    }

    /**
     * Applies to the bound stack and to every sky spear in the main inventory, off-hand and
     * cursor, so a copy that moved elsewhere does not keep glowing; the animation is reset only
     * when glow is turned off.
     */
    private static void setSpearGlow(ServerPlayer player, ItemStack originalStack, boolean glowing) {
        SkySpearItem.setChargingGlow(originalStack, glowing);
        if (!glowing) {
            SkySpearItem.setPlayerAnimation(originalStack, 0);
        }
        player.getInventory().items.forEach(stack -> {
            if (isSpear(stack)) {
                SkySpearItem.setChargingGlow(stack, glowing);
                if (!glowing) {
                    SkySpearItem.setPlayerAnimation(stack, 0);
                }
            }
        });
        player.getInventory().offhand.forEach(stack -> {
            if (isSpear(stack)) {
                SkySpearItem.setChargingGlow(stack, glowing);
                if (!glowing) {
                    SkySpearItem.setPlayerAnimation(stack, 0);
                }
            }
        });
        if (isSpear(player.containerMenu.getCarried())) {
            SkySpearItem.setChargingGlow(player.containerMenu.getCarried(), glowing);
            if (!glowing) {
                SkySpearItem.setPlayerAnimation(player.containerMenu.getCarried(), 0);
            }
        }
    }

    /**
     * Immutable snapshot of a charge: the dimension and server tick it began in, the pinned
     * position, the bound hand and stack, and the UUID of its effect entity.
     */
    private record ChargeState(
            ResourceKey<Level> dimension,
            long startedTick,
            Vec3 lockedPosition,
            InteractionHand hand,
            ItemStack spearStack,
            UUID effectId
    ) {
    }

    /**
     * Flights move forward only, from ASCENDING to POWERED_FLIGHT to GLIDING; ASCENDING may also
     * end the flight directly.
     */
    private enum FlightPhase {
        ASCENDING,
        POWERED_FLIGHT,
        GLIDING
    }

    /**
     * Mutable per-flight state. hand and spearStack can be rebound by onSecondSpearReturned;
     * hitEntities lasts for one flight, so a new launch can hit the same targets again.
     */
    private static final class FlightState {
        private final ResourceKey<Level> dimension;
        private final boolean originalNoGravity;
        private final boolean originalFallFlying;
        private final double targetY;
        private InteractionHand hand;
        private ItemStack spearStack;
        private final Set<UUID> hitEntities = new HashSet<>();
        private Vec3 lastPosition;
        private FlightPhase phase = FlightPhase.ASCENDING;
        private long phaseStartedTick;

        private FlightState(
                ResourceKey<Level> dimension,
                boolean originalNoGravity,
                boolean originalFallFlying,
                double targetY,
                long phaseStartedTick,
                InteractionHand hand,
                ItemStack spearStack,
                Vec3 lastPosition
        ) {
            this.dimension = dimension;
            this.originalNoGravity = originalNoGravity;
            this.originalFallFlying = originalFallFlying;
            this.targetY = targetY;
            this.phaseStartedTick = phaseStartedTick;
            this.hand = hand;
            this.spearStack = spearStack;
            this.lastPosition = lastPosition;
        }

        /**
         * Resets the phase clock so the new phase's age starts at zero.
         */
        private void beginPhase(FlightPhase nextPhase, long now) {
            phase = nextPhase;
            phaseStartedTick = now;
        }
    }
}
