/*
 * Runs a server-side sword skill in which the player is pinned in place for a cast animation, then
 * dashes along the look direction for up to 20 blocks, hurting living entities it sweeps through.
 * Activation enters through handleAction and activate, and each player's progress is kept in a
 * DashState stored in ACTIVE. onServerTick then advances every entry from the cast phase into the
 * dash phase and removes it when the dash ends. COOLDOWNS and FALL_PROTECTED are shared static
 * maps keyed by player UUID, and the logout and server lifecycle handlers clear them. While a
 * player is in ACTIVE or FALL_PROTECTED, fall damage is cancelled.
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.network.payload.UnnamedShortSwordSkillPayload;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModSounds;

public final class UnnamedShortSwordSkillHandler {
    /**
     * The dash begins on the tick where age first exceeds this value, so the cast hold covers ages
     * 1 to 17.
     */
    private static final int ANIMATION_TICKS = 17;
    /**
     * Counted in server ticks from activation, not from the end of the dash; activate rounds the
     * remaining time up to whole seconds for its message.
     */
    private static final int COOLDOWN_TICKS = 40;
    private static final double DASH_DISTANCE = 20.0;
    /**
     * At 5 blocks per tick, a full 20-block dash takes about 4 ticks, well within the
     * MAX_DASH_TICKS cap of 8.
     */
    private static final double DASH_SPEED_PER_TICK = 5.0;
    private static final double DASH_EXIT_INERTIA_SPEED = 1.1;
    private static final int MAX_DASH_TICKS = 8;
    /**
     * Serves both as the sampling step of the collision sweeps and as the tolerance when deciding
     * whether the target distance was reached.
     */
    private static final double COLLISION_SAMPLE_STEP = 0.1;
    private static final double OBSTACLE_PHASE_MARGIN = 0.2;
    private static final double HIT_INFLATION = 0.65;
    private static final float DAMAGE = 20.0F;

    /**
     * An entry lives from activation until the dash ends or becomes invalid, and while it exists
     * reactivation is refused and fall damage is cancelled.
     */
    private static final Map<UUID, DashState> ACTIVE = new HashMap<>();
    /**
     * Holds the server tick at which each player may cast again; logout keeps it, and only
     * clearCooldown or server shutdown removes it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Players whose fall distance is zeroed every tick until they touch the ground after their
     * skill has ended.
     */
    private static final Set<UUID> FALL_PROTECTED = new HashSet<>();

    private UnnamedShortSwordSkillHandler() {
    }

    /**
     * Any action code other than the one compared here is ignored.
     */
    public static void handleAction(ServerPlayer player, int action) {
        if (action == UnnamedShortSwordSkillPayload.ACTIVATE_LIGHT_TACHI) {
            activate(player);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Uses an explicit iterator so finished entries can be removed while looping.
        Iterator<Map.Entry<UUID, DashState>> iterator = ACTIVE.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, DashState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            DashState state = entry.getValue();

            // A player who left, died, became a spectator, changed dimension or dropped the sword
            // ends the skill, with zero exit velocity if already dashing; stop ignores a null
            // player.
            if (!isValid(player, state)) {
                if (player != null && state.dashing) {
                    finishDash(player, state, false);
                } else {
                    stop(player);
                }
                iterator.remove();
                continue;
            }

            state.age++;
            if (!state.dashing) {
                holdForCast(player, state);
                if (state.age <= ANIMATION_TICKS) {
                    continue;
                }

                Vec3 direction = lookDirection(player);
                // The reachable distance is worked out once, when the dash starts; if it is under
                // 0.05 (for example, facing a wall too thick to phase), the skill ends with the
                // cooldown still spent.
                double targetDistance = resolveDashMovement(player.serverLevel(), player, direction, DASH_DISTANCE).length();
                if (targetDistance < 0.05) {
                    stop(player);
                    iterator.remove();
                    continue;
                }

                state.beginDash(direction, player.position(), targetDistance);
                FALL_PROTECTED.add(player.getUUID());
                player.fallDistance = 0.0F;
                applyDashVelocity(player, state);
                continue;
            }

            Vec3 current = player.position();
            Vec3 movement = current.subtract(state.lastPosition);
            // Only movement along the dash direction counts, and backward motion is clamped to
            // zero; a tick that shifts the player 1 block sideways adds nothing.
            double progress = Math.max(0.0, movement.dot(state.direction));
            // Damage and particles are skipped for ticks with movement under 0.001 blocks.
            if (movement.lengthSqr() > 1.0E-6) {
                damageAlongPath(player, state, state.lastPosition, current);
                sendDashParticles(player.serverLevel(), state.lastPosition, current);
            }
            state.distanceTravelled += progress;
            state.dashTicks++;
            // Two ticks in a row with under 0.05 blocks of progress mark the dash as blocked, even
            // without a collision right ahead.
            state.stalledTicks = progress < 0.05 ? state.stalledTicks + 1 : 0;

            boolean finished = state.distanceTravelled >= state.targetDistance - COLLISION_SAMPLE_STEP;
            boolean blocked = state.stalledTicks >= 2 || hasObstacleAhead(player.serverLevel(), player, state.direction);
            if (!finished && blocked) {
                // Try to pass through a thin wall by teleporting to the first free spot behind it
                Vec3 obstacleExit = findThinObstacleExit(player.serverLevel(), player, state);
                // When no exit is found, the blocked flag makes the dash end in finishDash below,
                // with zero velocity.
                if (obstacleExit != null) {
                    Vec3 beforePhase = player.position();
                    player.teleportTo(player.serverLevel(), obstacleExit.x, obstacleExit.y, obstacleExit.z, player.getYRot(), player.getXRot());
                    Vec3 phaseMovement = obstacleExit.subtract(beforePhase);
                    damageAlongPath(player, state, beforePhase, obstacleExit);
                    sendDashParticles(player.serverLevel(), beforePhase, obstacleExit);
                    // The phase jump counts toward the distance just like normal movement, so
                    // passing a wall can end the dash.
                    state.distanceTravelled += Math.max(0.0, phaseMovement.dot(state.direction));
                    state.lastPosition = obstacleExit;
                    state.stalledTicks = 0;
                    player.fallDistance = 0.0F;
                    if (state.distanceTravelled >= state.targetDistance - COLLISION_SAMPLE_STEP) {
                        finishDash(player, state, completedFullDash(state));
                        iterator.remove();
                        continue;
                    }
                    applyDashVelocity(player, state);
                    continue;
                }
            }

            // Keeps dashing only while the target is unreached, the path is clear and fewer than 8
            // dash ticks have passed; the tick cap ends the dash even if progress continues.
            if (!finished && !blocked && state.dashTicks < MAX_DASH_TICKS) {
                state.lastPosition = current;
                applyDashVelocity(player, state);
                continue;
            }

            // Exit inertia is kept only when the target was reached and that target was the full
            // dash length.
            finishDash(player, state, finished && completedFullDash(state));
            iterator.remove();
        }

        // Keeps fall distance at zero after the dash, dropping protection once the player is no
        // longer active and stands on the ground, or is gone, dead or a spectator.
        Iterator<UUID> protectedIterator = FALL_PROTECTED.iterator();
        while (protectedIterator.hasNext()) {
            UUID playerId = protectedIterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null || !player.isAlive() || player.isSpectator()) {
                protectedIterator.remove();
                continue;
            }

            player.fallDistance = 0.0F;
            if (!ACTIVE.containsKey(playerId) && player.onGround()) {
                protectedIterator.remove();
            }
        }
    }

    /**
     * Cancels fall damage for anyone casting, dashing or still under post-dash protection.
     */
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (ACTIVE.containsKey(player.getUUID()) || FALL_PROTECTED.contains(player.getUUID())) {
            player.fallDistance = 0.0F;
            event.setCanceled(true);
        }
    }

    /**
     * Drops the dash and fall protection but keeps the cooldown, so relogging does not reset it.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DashState removed = ACTIVE.remove(player.getUUID());
            if (removed != null) {
                ModNetworking.broadcastLightTachiAnimationStop(player);
            }
            FALL_PROTECTED.remove(player.getUUID());
        }
    }

    /**
     * Sends the animation stop to each still-online caster before dropping all dash state;
     * cooldowns survive until the server has stopped.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        for (UUID playerId : Set.copyOf(ACTIVE.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            stop(player);
        }
        ACTIVE.clear();
        FALL_PROTECTED.clear();
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        COOLDOWNS.clear();
        FALL_PROTECTED.clear();
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Returns 0 when no cooldown is stored or it has passed; for example, readyAt 140 at tick 100
     * gives 40.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    private static void activate(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Refuses dead or spectating players, players already in the skill, and players not
        // holding the sword in either hand.
        if (!player.isAlive() || player.isSpectator() || ACTIVE.containsKey(playerId) || !isHoldingSword(player)) {
            return;
        }

        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(playerId, 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21+19)/20 = 2, and 20 ticks gives
            // 1.
            long seconds = (readyAt - now + 19) / 20;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.light_tachi"),
                    seconds
            ), true);
            return;
        }

        // The cast position and dimension are fixed here; the cooldown starts at once and fall
        // protection covers the whole skill.
        DashState state = new DashState(player.serverLevel().dimension(), player.position());
        ACTIVE.put(playerId, state);
        FALL_PROTECTED.add(playerId);
        COOLDOWNS.put(playerId, now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        holdForCast(player, state);

        ModNetworking.broadcastLightTachiAnimation(player);
        player.serverLevel().playSound(null, player.blockPosition(), ModSounds.LIGHT_TACHI.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static boolean isValid(ServerPlayer player, DashState state) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && isHoldingSword(player);
    }

    private static boolean isHoldingSword(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.UNNAMED_SHORT_SWORD.get())
                || player.getOffhandItem().is(ModItems.UNNAMED_SHORT_SWORD.get());
    }

    private static void damageAlongPath(ServerPlayer player, DashState state, Vec3 start, Vec3 end) {
        Vec3 path = end.subtract(start);
        // Sweeps the current bounding box back toward the start and pads it by 0.65 blocks on
        // every side, so entities beside the path are hit too.
        AABB sweptArea = player.getBoundingBox()
                .expandTowards(path.scale(-1.0))
                .inflate(HIT_INFLATION);
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                sweptArea,
                entity -> entity != player
                        && entity.isAlive()
                        && entity.isAttackable()
                        && !entity.isSpectator()
                        && !player.isAlliedTo(entity))) {
            // hitTargets makes each entity take damage at most once per dash, however many ticks
            // or phase jumps it falls within.
            if (state.hitTargets.add(target.getUUID())) {
                target.hurt(player.serverLevel().damageSources().playerAttack(player), DAMAGE);
            }
        }
    }

    private static Vec3 lookDirection(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // Falls back to a direction built from the pitch and yaw when the look vector is too small
        // to normalize.
        if (look.lengthSqr() < 1.0E-8) {
            return Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        return look.normalize();
    }

    /**
     * Steps along the direction in 0.1-block samples (200 for a 20-block request), returning the
     * furthest free offset. With a nonzero phase span, a blocked stretch no longer than that span
     * is tolerated as passable, but a longer one, or one that lasts to the end, cuts the dash back
     * to the last free spot before that wall.
     */
    private static Vec3 resolveDashMovement(ServerLevel level, ServerPlayer player, Vec3 direction, double requestedDistance) {
        int samples = Math.max(1, (int) Math.ceil(requestedDistance / COLLISION_SAMPLE_STEP));
        double safeDistance = 0.0;
        double safeBeforeWall = 0.0;
        double collisionStart = -1.0;
        double phaseSpan = thinObstacleCollisionSpan(player, direction);

        for (int sample = 1; sample <= samples; sample++) {
            double distance = requestedDistance * sample / samples;
            Vec3 candidate = direction.scale(distance);
            boolean collides = !level.noCollision(player, player.getBoundingBox().move(candidate));
            if (collides) {
                // With phasing disabled, the first collision ends the sweep at the last free
                // distance.
                if (phaseSpan <= 0.0) {
                    return direction.scale(safeDistance);
                }
                if (collisionStart < 0.0) {
                    collisionStart = distance;
                    safeBeforeWall = safeDistance;
                } else if (distance - collisionStart > phaseSpan) {
                    return direction.scale(safeBeforeWall);
                }
            } else {
                // A free sample resets the blocked run, so several thin walls in a row can each be
                // passed.
                collisionStart = -1.0;
                safeDistance = distance;
            }
        }

        if (collisionStart >= 0.0) {
            safeDistance = safeBeforeWall;
        }
        return direction.scale(safeDistance);
    }

    /**
     * Searches at most min(remaining distance, phase span) ahead for the first free spot after at
     * least one blocked sample; returns null if no wall is met or the path is still blocked at the
     * search limit.
     */
    private static Vec3 findThinObstacleExit(ServerLevel level, ServerPlayer player, DashState state) {
        double remaining = state.targetDistance - state.distanceTravelled;
        double maxSearch = Math.min(remaining, thinObstacleCollisionSpan(player, state.direction));
        if (maxSearch <= 0.0) {
            return null;
        }

        boolean foundWall = false;
        int samples = Math.max(1, (int) Math.ceil(maxSearch / COLLISION_SAMPLE_STEP));
        for (int sample = 1; sample <= samples; sample++) {
            double distance = maxSearch * sample / samples;
            Vec3 offset = state.direction.scale(distance);
            boolean collides = !level.noCollision(player, player.getBoundingBox().move(offset));
            if (collides) {
                foundWall = true;
            } else if (foundWall) {
                return player.position().add(offset);
            }
        }
        return null;
    }

    private static boolean hasObstacleAhead(ServerLevel level, ServerPlayer player, Vec3 direction) {
        // Tests a box moved a quarter block along the dash for collision.
        Vec3 probe = direction.scale(0.25);
        return !level.noCollision(player, player.getBoundingBox().move(probe));
    }

    // Longest stretch along the dash that may be blocked while still counting as a passable thin obstacle;
    // zero disables phasing (near-zero direction or dashing downwards)
    private static double thinObstacleCollisionSpan(ServerPlayer player, Vec3 direction) {
        double x = Math.abs(direction.x);
        double y = Math.abs(direction.y);
        double z = Math.abs(direction.z);
        double dominant = Math.max(x, Math.max(y, z));
        if (dominant < COLLISION_SAMPLE_STEP) {
            return 0.0;
        }

        AABB box = player.getBoundingBox();
        double bodySize;
        // A mainly vertical dash uses the body height, and phasing is disabled when that vertical
        // direction points downward.
        if (y >= x && y >= z) {
            if (direction.y <= 0.0) {
                return 0.0;
            }
            bodySize = box.getYsize();
        } else if (x >= z) {
            bodySize = box.getXsize();
        } else {
            bodySize = box.getZsize();
        }
        // Dividing by the dominant component turns the body size into distance along the path;
        // with a box 0.6 wide, a dash straight along x gives 1.6 + 0.2 = 1.8, and at 45 degrees
        // horizontally about 1.6/0.707 + 0.2 ≈ 2.46.
        return (1.0 + bodySize) / dominant + OBSTACLE_PHASE_MARGIN;
    }

    /**
     * Pins the player to the cast x and z, and to the lowest y seen so far, so they can sink or
     * fall but jumps are undone; horizontal and upward velocity is cleared while downward velocity
     * is kept.
     */
    private static void holdForCast(ServerPlayer player, DashState state) {
        Vec3 movement = player.getDeltaMovement();
        state.heldY = Math.min(state.heldY, player.getY());
        if (Math.abs(player.getX() - state.castPosition.x) > 1.0E-4
                || Math.abs(player.getY() - state.heldY) > 1.0E-4
                || Math.abs(player.getZ() - state.castPosition.z) > 1.0E-4) {
            player.teleportTo(player.serverLevel(), state.castPosition.x, state.heldY, state.castPosition.z, player.getYRot(), player.getXRot());
        }
        player.setDeltaMovement(0.0, Math.min(0.0, movement.y), 0.0);
        // hurtMarked makes the server send the changed velocity to the client on the next update.
        player.hurtMarked = true;
        player.setSprinting(false);
    }

    private static void applyDashVelocity(ServerPlayer player, DashState state) {
        double remaining = Math.max(0.0, state.targetDistance - state.distanceTravelled);
        // Speed is capped by the remaining distance so the final tick lands on the target; 3.2
        // blocks remaining gives a speed of 3.2.
        double speed = Math.min(DASH_SPEED_PER_TICK, remaining);
        player.setDeltaMovement(state.direction.scale(speed));
        player.fallDistance = 0.0F;
        player.hurtMarked = true;
    }

    private static boolean completedFullDash(DashState state) {
        // Counts as full only if the target was within 0.1 of 20 blocks and at least 0.1 short of
        // it was covered.
        return state.targetDistance >= DASH_DISTANCE - 0.1
                && state.distanceTravelled >= state.targetDistance - COLLISION_SAMPLE_STEP;
    }

    private static void finishDash(ServerPlayer player, DashState state, boolean keepInertia) {
        player.setDeltaMovement(keepInertia ? state.direction.scale(DASH_EXIT_INERTIA_SPEED) : Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.hurtMarked = true;
        stop(player);
    }

    /**
     * Places 4 samples per block along the path at chest height (0.9 up); a 5-block path gives 21
     * end rod points, a spark on every fourth (6 in all), and one flash at the end.
     */
    private static void sendDashParticles(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 path = end.subtract(start);
        double distance = path.length();
        if (distance < 1.0E-4) {
            return;
        }

        int samples = Math.max(1, (int) Math.ceil(distance * 4.0));
        for (int sample = 0; sample <= samples; sample++) {
            Vec3 point = start.add(path.scale((double) sample / samples)).add(0.0, 0.9, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.035, 0.14, 0.035, 0.01);
            if (sample % 4 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 1, 0.06, 0.18, 0.06, 0.025);
            }
        }
        level.sendParticles(ParticleTypes.FLASH, end.x, end.y + 0.9, end.z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void stop(ServerPlayer player) {
        if (player != null) {
            ModNetworking.broadcastLightTachiAnimationStop(player);
        }
    }

    /**
     * Starts in the cast phase with only the dimension, cast position and held height set, and
     * switches to the dash phase when beginDash fills in the direction, start and target.
     */
    private static final class DashState {
        private final ResourceKey<Level> dimension;
        private final Vec3 castPosition;
        private final Set<UUID> hitTargets = new HashSet<>();
        private double heldY;
        private int age;
        private boolean dashing;
        /**
         * Direction and lastPosition stay zero until beginDash, and are read only while dashing is
         * true.
         */
        private Vec3 direction = Vec3.ZERO;
        private Vec3 lastPosition = Vec3.ZERO;
        private double targetDistance;
        private double distanceTravelled;
        private int dashTicks;
        private int stalledTicks;

        private DashState(ResourceKey<Level> dimension, Vec3 castPosition) {
            this.dimension = dimension;
            this.castPosition = castPosition;
            this.heldY = castPosition.y;
        }

        private void beginDash(Vec3 direction, Vec3 start, double targetDistance) {
            this.dashing = true;
            this.direction = direction;
            this.lastPosition = start;
            this.targetDistance = targetDistance;
        }
    }
}
