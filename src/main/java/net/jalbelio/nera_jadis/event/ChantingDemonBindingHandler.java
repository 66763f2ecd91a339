/*
 * Runs a server-side binding skill that roots the caster and every valid living entity within 20
 * blocks, fires a slash at each target, and deals two rounds of damage. activate records a
 * BindingState per caster in ACTIVE, spawns a circle per target and starts a cooldown.
 * onServerTick then drives each target's TargetState through TRAVEL, GATHER, EXPLOSION and
 * DISAPPEARING, and calls finish once every target is complete. finish, cancel and the logout and
 * server-stop hooks discard the spawned entities and restore gravity and motion. All state lives
 * in static maps keyed by UUID that every method shares; they are cleared when the server stops.
 */
package net.jalbelio.nera_jadis.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingCircleEntity;
import net.jalbelio.nera_jadis.entity.ChantingDemonBindingSlashEntity;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModSounds;

public final class ChantingDemonBindingHandler {
    private static final double RANGE = 20.0D;
    /**
     * Squared so distance checks can compare against distanceToSqr without a square root; 20
     * blocks gives 400.
     */
    private static final double RANGE_SQR = RANGE * RANGE;
    /**
     * The cooldown is set at activation, not at finish: activating at tick 1000 makes the skill
     * ready again at tick 1300, which is 15 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 300;
    /**
     * Slashes launch only after the circle's appear animation length has passed since activation.
     */
    private static final int LAUNCH_DELAY_TICKS =
            ChantingDemonBindingCircleEntity.APPEAR_DURATION_TICKS;
    /**
     * The gather and explosion phases each last this long, so a target spends at least 40 ticks
     * between its first hit and the start of disappearing.
     */
    private static final int GATHER_TICKS = 20;
    private static final int EXPLOSION_TICKS = 20;
    /**
     * Blocks a slash moves per server tick while travelling.
     */
    private static final double PROJECTILE_SPEED = 1.35D;
    private static final double HIT_DISTANCE = 0.9D;
    private static final float INITIAL_DAMAGE = 10.0F;
    private static final float EXPLOSION_DAMAGE = 20.0F;

    /**
     * Running bindings by caster UUID. isActive, the attack and block-click cancels and both lock
     * calls all check for presence in this map.
     */
    private static final Map<UUID, BindingState> ACTIVE = new HashMap<>();
    /**
     * Server tick at which each caster may activate again; a missing entry means the skill is
     * ready.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Maps target UUID to caster UUID. An entry exists only while hurtWithBindingDamage's hurt
     * call runs, so onLivingExperienceDrop can credit the caster.
     */
    private static final Map<UUID, UUID> BINDING_DAMAGE_CASTERS = new HashMap<>();

    private ChantingDemonBindingHandler() {}

    /**
     * Only action code 6 triggers the skill here, as a normal non-berserk cast that may show the
     * cooldown message; other codes are ignored.
     */
    public static void handleAction(ServerPlayer player, int action) {
        if (action == 6) {
            activate(player, false);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * A berserk cast stays silent on cooldown and needs at least three targets; the result is
     * whether the binding started.
     */
    public static boolean activateForBerserk(ServerPlayer player) {
        return activate(player, true);
    }

    public static void cancel(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The state is removed from ACTIVE before finish, so a later tick cannot process it again.
        BindingState state = ACTIVE.remove(player.getUUID());
        if (state != null) {
            finish(player, state);
        }
    }

    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Ticks until the skill is ready, clamped at zero: with ready-at 1300, tick 1250 gives 50 and
     * tick 1400 gives 0.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    private static boolean activate(ServerPlayer player, boolean berserk) {
        UUID playerId = player.getUUID();
        // Refuses when the shared skill check fails, a binding is already running, or the other
        // chanting demon skill is active; nothing is changed in these cases.
        if (!ChantingDemonSkillHandler.canUseSkill(player)
                || ACTIVE.containsKey(playerId)
                || ChantingDemonSkillHandler.isActive(player)) {
            return false;
        }
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(playerId, 0L);
        if (readyAt > now) {
            if (!berserk) {
                // Rounds the remaining ticks up to whole seconds: 21 ticks gives (21+19)/20 = 2,
                // and 20 ticks gives 1.
                long seconds = (readyAt - now + 19L) / 20L;
                player.displayClientMessage(Component.translatable(
                                "message.nera_jadis.skill_cooldown",
                                Component.translatable("skill.nera_jadis.demon_binding"),
                                seconds),
                        true);
            }
            return false;
        }
        ServerLevel level = player.serverLevel();
        List<LivingEntity> targets = findTargets(player);
        // No targets means no cast and no cooldown; a berserk cast also needs three or more
        // targets.
        if (targets.isEmpty() || (berserk && targets.size() < 3)) {
            return false;
        }
        // The caster's position and gravity flag are captured now so lockPlayer can pin X/Z and
        // finish can restore the flag.
        BindingState state = new BindingState(
                level.dimension(),
                now,
                now + LAUNCH_DELAY_TICKS,
                player.position(),
                player.isNoGravity());
        for (LivingEntity target : targets) {
            TargetState targetState = new TargetState(
                    target.getUUID(),
                    target.isNoGravity(),
                    target.position());
            ChantingDemonBindingCircleEntity circle = new ChantingDemonBindingCircleEntity(level);
            // The circle sits just above the target's feet; tickTarget keeps it following the
            // target.
            circle.setPos(target.getX(), target.getY() + 0.02D, target.getZ());
            level.addFreshEntity(circle);
            targetState.circleId = circle.getUUID();
            state.targets.add(targetState);
        }
        ACTIVE.put(playerId, state);
        // The cooldown starts at activation, so it keeps running even if the binding is later
        // cancelled.
        COOLDOWNS.put(playerId, now + COOLDOWN_TICKS);
        SkillHudServerSync.syncPlayer(player);
        ModNetworking.broadcastChantingDemonBindingState(player, true);
        level.playSound(null,
                player.blockPosition(),
                ModSounds.CHANTING_DEMON_BINDING.get(),
                SoundSource.PLAYERS,
                1.0F,
                0.9F);
        return true;
    }

    /**
     * The inflated box is a cube, so the squared-distance filter trims its corners to a 20-block
     * sphere. Results are sorted nearest first, and that order becomes the order of state.targets.
     */
    private static List<LivingEntity> findTargets(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(RANGE);
        return player.serverLevel().getEntitiesOfClass(
                        LivingEntity.class,
                        area,
                        target -> validTarget(player, target)
                                && player.distanceToSqr(target) <= RANGE_SQR)
                .stream()
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .toList();
    }

    /**
     * Excludes the caster, dead, unattackable, spectating or invulnerable entities, allies of the
     * caster, and players in creative mode.
     */
    private static boolean validTarget(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.isAlive()
                && target.isAttackable()
                && !target.isSpectator()
                && !target.isInvulnerable()
                && !player.isAlliedTo(target)
                && !(target instanceof ServerPlayer other
                && other.gameMode.getGameModeForPlayer() == GameType.CREATIVE);
    }

    /**
     * Advances every binding once per server tick. Invalid bindings are cleaned up and dropped;
     * otherwise the caster is re-pinned, slashes launch once launchTick is reached, every target
     * is ticked, and the binding finishes when all targets are complete. Entries are removed
     * through the iterator because the map changes during the loop.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, BindingState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BindingState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            BindingState state = entry.getValue();
            if (!isValid(player, state)) {
                // An offline caster cannot be restored, so only the spawned circles and slashes
                // are discarded.
                if (player != null) {
                    finish(player, state);
                } else {
                    discardEffects(server, state);
                }
                iterator.remove();
                continue;
            }

            lockPlayer(player, state);
            ServerLevel level = player.serverLevel();
            if (!state.projectilesLaunched && now >= state.launchTick) {
                launchProjectiles(player, state);
            }

            // Every target is ticked even after an incomplete one is found; the &= only collects
            // the result.
            boolean allComplete = true;
            for (TargetState targetState : state.targets) {
                tickTarget(level, player, state, targetState);
                allComplete &= targetState.complete;
            }
            if (allComplete) {
                finish(player, state);
                iterator.remove();
            }
        }
    }

    /**
     * A binding ends early if the caster dies, becomes a spectator, changes dimension or fails the
     * shared skill check.
     */
    private static boolean isValid(ServerPlayer player, BindingState state) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && ChantingDemonSkillHandler.canUseSkill(player);
    }

    /**
     * Holds the caster at the activation X/Z, forces gravity on and lets vertical motion only go
     * down, so the caster can fall but cannot jump or drift. hurtMarked is set so the changed
     * motion is sent to the client.
     */
    private static void lockPlayer(ServerPlayer player, BindingState state) {
        player.setPos(state.playerX, player.getY(), state.playerZ);
        player.setNoGravity(false);
        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
        player.setSprinting(false);
        player.hasImpulse = false;
        player.hurtMarked = true;
    }

    /**
     * Runs once per binding, and the flag is set first. Each slash starts just above the caster's
     * feet and points at the target's body; a target already dead skips straight to disappearing
     * and gets no slash.
     */
    private static void launchProjectiles(ServerPlayer player, BindingState state) {
        state.projectilesLaunched = true;
        ServerLevel level = player.serverLevel();
        Vec3 origin = new Vec3(player.getX(), player.getY() + 0.38D, player.getZ());
        for (TargetState targetState : state.targets) {
            LivingEntity target = resolveTarget(level, targetState.targetId);
            if (target == null || !target.isAlive()) {
                targetState.beginDisappearing(level);
                continue;
            }
            Vec3 destination = targetPosition(target);
            // If the target sits exactly at the origin, the caster's look direction is used
            // instead of a zero vector.
            Vec3 direction = normalized(destination.subtract(origin), player.getLookAngle());
            ChantingDemonBindingSlashEntity slash = new ChantingDemonBindingSlashEntity(level);
            slash.setPose(origin, direction);
            slash.setTarget(target.getUUID());
            level.addFreshEntity(slash);
            targetState.slashId = slash.getUUID();
        }
    }

    /**
     * Moves one target through one tick of its phases. The target stays pinned in every phase,
     * even after completion, until the whole binding finishes.
     */
    private static void tickTarget(ServerLevel level,
                                   ServerPlayer caster,
                                   BindingState state,
                                   TargetState targetState) {
        if (targetState.complete) {
            LivingEntity completedTarget = resolveTarget(level, targetState.targetId);
            if (completedTarget != null && !completedTarget.isRemoved()) {
                lockTarget(completedTarget, targetState);
            }
            return;
        }
        LivingEntity target = resolveTarget(level, targetState.targetId);
        if (target != null && !target.isRemoved()) {
            lockTarget(target, targetState);
        }
        ChantingDemonBindingCircleEntity circle = resolveCircle(level, targetState.circleId);
        if (circle != null && target != null && !target.isRemoved()) {
            circle.setPos(target.getX(), target.getY() + 0.02D, target.getZ());
        }

        // Before launch, only the pinning and the circle-follow run.
        if (!state.projectilesLaunched) {
            return;
        }
        ChantingDemonBindingSlashEntity slash = resolveSlash(level, targetState.slashId);
        if (targetState.phase == TargetPhase.TRAVEL && slash != null) {
            // A target that dies mid-flight loses its slash and goes straight to disappearing
            // without taking damage.
            if (target == null || !target.isAlive()) {
                targetState.beginDisappearing(level);
                slash.discard();
                return;
            }
            Vec3 current = slash.position();
            Vec3 destination = targetPosition(target);
            Vec3 direction = normalized(destination.subtract(current), caster.getLookAngle());
            double distance = current.distanceTo(destination);
            // The slash snaps to the target once within 0.9 + 1.35 = 2.25 blocks, so it never
            // overshoots. At 3.0 blocks it moves to 1.65 away; the next tick it snaps and the
            // initial damage is dealt.
            if (distance <= HIT_DISTANCE + PROJECTILE_SPEED) {
                slash.setPos(destination.x, destination.y, destination.z);
                slash.setPose(destination, direction);
                targetState.beginGather(slash, target, caster);
            } else {
                Vec3 next = current.add(direction.scale(PROJECTILE_SPEED));
                slash.setPose(next, direction);
                slash.setEffectFrame(0);
            }
            return;
        }

        // Age counts up from 0 and reaches 20 on the twentieth gather tick; the explosion damage
        // is dealt then.
        if (targetState.phase == TargetPhase.GATHER) {
            targetState.phaseAge++;
            if (slash != null) {
                slash.setEffectFrame(ChantingDemonBindingSlashEntity
                        .textureFrameAt(targetState.phaseAge));
            }
            if (targetState.phaseAge >= GATHER_TICKS) {
                targetState.beginExplosion(slash, target, caster);
            }
        } else if (targetState.phase == TargetPhase.EXPLOSION) {
            targetState.phaseAge++;
            if (slash != null) {
                slash.setEffectFrame(15);
            }
            if (targetState.phaseAge >= EXPLOSION_TICKS) {
                targetState.beginDisappearing(level);
                if (slash != null) {
                    slash.discard();
                }
            }
        } else if (targetState.phase == TargetPhase.DISAPPEARING
                && (circle == null || circle.isRemoved())) {
            restoreTarget(target, targetState);
            targetState.complete = true;
        }
    }

    /**
     * Callers remove the state from ACTIVE themselves. This method only cleans up the world: it
     * discards the effects, releases every target, restores the caster's original no-gravity flag
     * and tells clients the binding ended.
     */
    private static void finish(ServerPlayer player, BindingState state) {
        discardEffects(player.getServer(), state);
        for (TargetState targetState : state.targets) {
            LivingEntity target = resolveTarget(player.serverLevel(), targetState.targetId);
            restoreTarget(target, targetState);
        }
        player.setNoGravity(state.originalPlayerNoGravity);
        ModNetworking.broadcastChantingDemonBindingState(player, false);
    }

    /**
     * Resolves entities in the binding's dimension; if that level is missing, nothing is
     * discarded. It needs no player, so it also serves cleanup for an offline caster.
     */
    private static void discardEffects(MinecraftServer server, BindingState state) {
        for (TargetState targetState : state.targets) {
            ServerLevel level = server.getLevel(state.dimension);
            if (level == null) {
                continue;
            }
            ChantingDemonBindingCircleEntity circle = resolveCircle(level, targetState.circleId);
            if (circle != null) {
                circle.discard();
            }
            ChantingDemonBindingSlashEntity slash = resolveSlash(level, targetState.slashId);
            if (slash != null) {
                slash.discard();
            }
        }
    }

    /**
     * Unlike lockTarget, this keeps upward motion and restores the original no-gravity flag; a
     * removed entity is not moved.
     */
    private static void restoreTarget(LivingEntity target, TargetState state) {
        if (target == null) {
            return;
        }
        if (!target.isRemoved()) {
            target.setPos(state.lockedX, target.getY(), state.lockedZ);
        }
        target.setNoGravity(state.originalNoGravity);
        Vec3 motion = target.getDeltaMovement();
        target.setDeltaMovement(0.0D, motion.y, 0.0D);
        target.hasImpulse = false;
        target.hurtMarked = true;
    }

    /**
     * Pins X/Z to where the target stood at activation, forces gravity on and allows only downward
     * motion.
     */
    private static void lockTarget(LivingEntity target, TargetState state) {
        target.setPos(state.lockedX, target.getY(), state.lockedZ);
        target.setNoGravity(false);
        Vec3 motion = target.getDeltaMovement();
        target.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
        target.hasImpulse = false;
        target.hurtMarked = true;
    }

    /**
     * Redirects dropped experience to the caster. The caster comes from BINDING_DAMAGE_CASTERS
     * when the dying entity's ID is there; otherwise it is the attacking player, but only if they
     * hold the chanting demon blade in either hand. With no caster, a dead caster or no
     * experience, the drop is left alone.
     */
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        UUID casterId = BINDING_DAMAGE_CASTERS.get(event.getEntity().getUUID());
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer caster = casterId == null
                ? event.getAttackingPlayer() instanceof ServerPlayer attacking
                && isChantingDemonWeapon(attacking) ? attacking : null
                : level.getServer().getPlayerList().getPlayer(casterId);
        int experience = event.getDroppedExperience();
        if (caster == null || !caster.isAlive() || experience <= 0) {
            return;
        }
        // The drop is zeroed before the experience is granted, so it is not also dropped in the
        // world.
        event.setDroppedExperience(0);
        caster.giveExperiencePoints(experience);
    }

    private static boolean isChantingDemonWeapon(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get())
                || player.getOffhandItem().is(ModItems.CHANTING_DEMON_BLADE.get());
    }

    private static void hurtWithBindingDamage(LivingEntity target,
                                              ServerPlayer caster,
                                              float damage) {
        UUID targetId = target.getUUID();
        // The mapping exists only during the hurt call and is removed in finally even if hurt
        // throws, so a leftover entry cannot credit a later death.
        BINDING_DAMAGE_CASTERS.put(targetId, caster.getUUID());
        try {
            target.hurt(caster.serverLevel()
                    .damageSources()
                    .playerAttack(caster), damage);
        } finally {
            BINDING_DAMAGE_CASTERS.remove(targetId);
        }
    }

    /**
     * Delegates to the TargetState method of the same name.
     */
    private static void beginDisappearing(TargetState state, ServerLevel level) {
        state.beginDisappearing(level);
    }

    /**
     * Returns null for a null ID, an entity not found in this level, or one of another type;
     * circles and slashes are resolved the same way.
     */
    private static LivingEntity resolveTarget(ServerLevel level, UUID id) {
        return id != null && level.getEntity(id) instanceof LivingEntity target
                ? target
                : null;
    }

    private static ChantingDemonBindingCircleEntity resolveCircle(ServerLevel level, UUID id) {
        return id != null && level.getEntity(id) instanceof ChantingDemonBindingCircleEntity circle
                ? circle
                : null;
    }

    private static ChantingDemonBindingSlashEntity resolveSlash(ServerLevel level, UUID id) {
        return id != null && level.getEntity(id) instanceof ChantingDemonBindingSlashEntity slash
                ? slash
                : null;
    }

    /**
     * Aims at 42% of body height, and at least 0.38 above the feet: a 1.8-tall entity gives 0.756,
     * and a 0.5-tall one gives 0.38.
     */
    private static Vec3 targetPosition(LivingEntity target) {
        return new Vec3(target.getX(),
                target.getY() + Math.max(0.38D, target.getBbHeight() * 0.42D),
                target.getZ());
    }

    /**
     * Uses the normalized fallback when the vector is nearly zero (length squared below 1e-8),
     * which avoids normalizing a zero vector.
     */
    private static Vec3 normalized(Vec3 vector, Vec3 fallback) {
        return vector.lengthSqr() < 1.0E-8D ? fallback.normalize() : vector.normalize();
    }

    /**
     * Re-pins the caster after their own tick as well, so movement applied during the player tick
     * is undone.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BindingState state = ACTIVE.get(player.getUUID());
        if (state != null) {
            lockPlayer(player, state);
        }
    }

    /**
     * Players who start tracking an active caster later are sent the active state directly,
     * because the broadcast at activation came before they were tracking.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer observer)
                || !(event.getTarget() instanceof ServerPlayer target)
                || !isActive(target)) {
            return;
        }
        ModNetworking.sendChantingDemonBindingState(observer, target, true);
    }

    /**
     * A caster with a running binding cannot attack entities; the next handler likewise blocks
     * left-clicking blocks.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isActive(player)) {
            event.setCanceled(true);
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Logout ends the binding with full cleanup while the player object is still available.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
            ACTIVE.remove(player.getUUID());
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID playerId : List.copyOf(ACTIVE.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            BindingState state = ACTIVE.remove(playerId);
            if (player != null && state != null) {
                finish(player, state);
            } else if (state != null) {
                discardEffects(server, state);
            }
        }
    }

    /**
     * Static maps outlive the server instance, so they are emptied for any later server started in
     * the same process.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        COOLDOWNS.clear();
        BINDING_DAMAGE_CASTERS.clear();
    }

    /**
     * Per-target stages in this order; a target can also jump from TRAVEL to DISAPPEARING if it
     * dies or was dead at launch.
     */
    private enum TargetPhase {
        TRAVEL,
        GATHER,
        EXPLOSION,
        DISAPPEARING
    }

    private static final class BindingState {
        private final ResourceKey<Level> dimension;
        private final long startedTick;
        /**
         * The activation tick plus the circle's appear duration.
         */
        private final long launchTick;
        private final double playerX;
        private final double playerY;
        private final double playerZ;
        private final boolean originalPlayerNoGravity;
        /**
         * Nearest target first, in the order findTargets returns them.
         */
        private final List<TargetState> targets = new ArrayList<>();
        /**
         * Set once by launchProjectiles; before that, targets are only pinned.
         */
        private boolean projectilesLaunched;

        private BindingState(ResourceKey<Level> dimension,
                             long startedTick,
                             long launchTick,
                             Vec3 playerPosition,
                             boolean originalPlayerNoGravity) {
            this.dimension = dimension;
            this.startedTick = startedTick;
            this.launchTick = launchTick;
            this.playerX = playerPosition.x;
            this.playerY = playerPosition.y;
            this.playerZ = playerPosition.z;
            this.originalPlayerNoGravity = originalPlayerNoGravity;
        }
    }

    private static final class TargetState {
        private final UUID targetId;
        private final boolean originalNoGravity;
        /**
         * The target's position at activation; lockTarget and restoreTarget enforce its X and Z.
         */
        private final double lockedX;
        private final double lockedY;
        private final double lockedZ;
        private UUID circleId;
        /**
         * Stays null if the target was dead when the slashes launched.
         */
        private UUID slashId;
        private TargetPhase phase = TargetPhase.TRAVEL;
        /**
         * Ticks spent in the current phase, reset to 0 on each phase change.
         */
        private int phaseAge;
        /**
         * Set once the circle is gone; completed targets are still pinned until finish.
         */
        private boolean complete;

        private TargetState(UUID targetId, boolean originalNoGravity, Vec3 lockedPosition) {
            this.targetId = targetId;
            this.originalNoGravity = originalNoGravity;
            this.lockedX = lockedPosition.x;
            this.lockedY = lockedPosition.y;
            this.lockedZ = lockedPosition.z;
        }

        /**
         * Called when the slash arrives: it switches the slash visual to gathering and deals the
         * 10-point initial hit with a crit sound.
         */
        private void beginGather(ChantingDemonBindingSlashEntity slash,
                                 LivingEntity target,
                                 ServerPlayer caster) {
            this.phase = TargetPhase.GATHER;
            this.phaseAge = 0;
            slash.setEffectPhase(ChantingDemonBindingSlashEntity.GATHER);
            slash.setEffectFrame(0);
            hurtWithBindingDamage(target, caster, INITIAL_DAMAGE);
            caster.serverLevel().playSound(null,
                    target.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS,
                    0.8F,
                    0.7F);
        }

        /**
         * Deals the 20-point explosion only if the target is still alive; the impact sound plays
         * at the caster when the target is gone.
         */
        private void beginExplosion(ChantingDemonBindingSlashEntity slash,
                                    LivingEntity target,
                                    ServerPlayer caster) {
            this.phase = TargetPhase.EXPLOSION;
            this.phaseAge = 0;
            if (slash != null) {
                slash.setEffectPhase(ChantingDemonBindingSlashEntity.EXPLOSION);
                slash.setEffectFrame(15);
            }
            if (target != null && target.isAlive()) {
                hurtWithBindingDamage(target, caster, EXPLOSION_DAMAGE);
            }
            caster.serverLevel().playSound(null,
                    target == null ? caster.blockPosition() : target.blockPosition(),
                    ModSounds.CHANTING_DEMON_BINDING_IMPACT.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F);
        }

        /**
         * Repeat calls and already completed targets are ignored. Without a circle there is
         * nothing to wait for, so the target completes at once.
         */
        private void beginDisappearing(ServerLevel level) {
            if (this.phase == TargetPhase.DISAPPEARING || this.complete) {
                return;
            }
            this.phase = TargetPhase.DISAPPEARING;
            this.phaseAge = 0;
            ChantingDemonBindingCircleEntity circle =
                    ChantingDemonBindingHandler.resolveCircle(level, this.circleId);
            if (circle != null) {
                circle.startDisappearing();
            } else {
                this.complete = true;
            }
        }
    }
}
