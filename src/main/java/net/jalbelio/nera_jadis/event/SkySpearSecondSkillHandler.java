/*
 * Runs the sky spear's second skill on the server: a held spear is charged, thrown forward on
 * release, then chains through nearby enemies, hitting and lifting each, and finally flies back to
 * the thrower. Four static maps hold the shared state: charges and throws keyed by player UUID,
 * lifts keyed by the lifted entity's UUID, and cooldown end ticks keyed by player UUID.
 * beginCharging, release and cancel start or end a use, while tick advances charging, flight and
 * lifts from the server tick count. onServerStopping hands spears back and restores gravity, and
 * onServerStopped then empties all four maps.
 */
package net.jalbelio.nera_jadis.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.jalbelio.nera_jadis.entity.SkySpearProjectileEntity;
import net.jalbelio.nera_jadis.item.SkySpearItem;
import net.jalbelio.nera_jadis.registry.ModItems;

final class SkySpearSecondSkillHandler {
    /**
     * Minimum ticks between beginCharging and release for a throw to happen; a shorter hold only
     * restores the stack.
     */
    private static final int CHARGE_TICKS = 20;
    /**
     * Cooldown length, counted from the launch tick and not from the spear's return.
     */
    private static final int COOLDOWN_TICKS = 200;
    /**
     * Ticks the spear spends closing in on each chained target before it strikes.
     */
    private static final int TICKS_PER_TARGET = 6;
    /**
     * Ticks a struck entity stays held without gravity before it is released.
     */
    private static final int LIFT_TICKS = 100;

    /**
     * Half the edge of the cube searched around the outbound endpoint, giving a cube 20 blocks on
     * each side.
     */
    private static final double SEARCH_HALF_SIZE = 10.0;
    /**
     * With OUTBOUND_SPEED 2.8 per tick, an unobstructed 20-block flight takes seven full steps and
     * then snaps the last 0.4 blocks on the eighth tick.
     */
    private static final double OUTBOUND_DISTANCE = 20.0;
    private static final double OUTBOUND_SPEED = 2.8;
    /**
     * Height gained above the entity's Y at the moment of the hit, before the build-height cap in
     * beginLift.
     */
    private static final double LIFT_HEIGHT = 10.0;
    private static final double RETURN_SPEED = 2.8;
    private static final float DAMAGE = 35.0F;

    /**
     * Only the tick methods, beginCharging, release, cancel and the server hooks touch it, all on
     * the server thread.
     */
    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    // The spear's hit can kill a player whose own thrown spear is then called back while this map is walked
    private static final Map<UUID, ThrowState> THROWN = new ConcurrentHashMap<>();
    /**
     * Any living entity can be lifted, players included, so keys here are entity UUIDs rather than
     * owner UUIDs.
     */
    private static final Map<UUID, LiftState> LIFTED = new HashMap<>();
    /**
     * Stores the absolute server tick at which the skill becomes usable again; a missing entry
     * reads as 0, meaning ready.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    private SkySpearSecondSkillHandler() {
    }

    /**
     * A player whose spear has come back but whose target is still lifted counts as inactive,
     * because LIFTED is not checked.
     */
    static boolean isActive(ServerPlayer player) {
        UUID id = player.getUUID();
        return CHARGING.containsKey(id) || THROWN.containsKey(id);
    }

    static boolean hasThrownSpear(ServerPlayer player) {
        return THROWN.containsKey(player.getUUID());
    }

    /**
     * Refuses to start for dead players, spectators, a use already in progress, or while the first
     * skill is charging.
     */
    static void beginCharging(ServerPlayer player) {
        if (!player.isAlive()
                || player.isSpectator()
                || isActive(player)
                || SkySpearSkillHandler.isFirstSkillCharging(player)) {
            return;
        }

        InteractionHand hand = findHeldHand(player);
        if (hand == null) {
            return;
        }

        // Compares against the stored ready tick; an absent entry defaults to 0, so any current
        // tick passes.
        long now = player.getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        if (readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2, and 20 ticks
            // left gives 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.sky_spear_second"),
                    seconds
            ), true);
            return;
        }

        // The stack instance itself is stored, so isValidCharge can later compare by identity and
        // end the charge if the item is moved or swapped.
        ItemStack spear = player.getItemInHand(hand);
        // The stack's current glow and animation are captured first so clearCharge can put them
        // back exactly if the charge is abandoned.
        CHARGING.put(player.getUUID(), new ChargeState(
                player.serverLevel().dimension(),
                now,
                hand,
                spear,
                SkySpearItem.isChargingGlow(spear),
                SkySpearItem.getPlayerAnimation(spear)
        ));
        SkySpearItem.setChargingGlow(spear, true);
        SkySpearItem.setSecondCharging(spear, true);

        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                SoundEvents.TRIDENT_RIPTIDE_1.value(),
                SoundSource.PLAYERS,
                0.9F,
                1.25F
        );
        // Age 0 also triggers the chime in sendChargeParticles, since 0 % 5 is 0.
        sendChargeParticles(player.serverLevel(), player, 0L);
    }

    static void cancelCharging(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state != null) {
            clearCharge(player, state);
        }
    }

    /**
     * Taking the charge out of the map first means a repeated release finds nothing and returns at
     * once.
     */
    static void release(ServerPlayer player) {
        ChargeState state = CHARGING.remove(player.getUUID());
        if (state == null) {
            return;
        }

        long now = player.getServer().getTickCount();
        // A short hold throws nothing: started at tick 100 and released at 115 gives 15 < 20, so
        // the stack is only restored.
        if (!isValidCharge(player, state) || now - state.startedTick < CHARGE_TICKS) {
            clearCharge(player, state);
            return;
        }

        launch(player, state, now);
    }

    /**
     * Ends whichever phase is running: a charge gets its stack restored and a thrown spear is
     * recalled at once, skipping the return flight. Lifted targets are left to finish. Returns
     * whether anything was ended.
     */
    static boolean cancel(ServerPlayer player) {
        boolean canceled = false;
        ChargeState charge = CHARGING.remove(player.getUUID());
        if (charge != null) {
            clearCharge(player, charge);
            canceled = true;
        }

        ThrowState thrown = THROWN.remove(player.getUUID());
        if (thrown != null) {
            returnSpear(player, thrown);
            canceled = true;
        }
        return canceled;
    }

    /**
     * Order matters within one tick: a hit in tickThrown creates a lift that tickLifted processes
     * straight after, so the target starts rising in the same tick it is struck.
     */
    static void tick(MinecraftServer server) {
        tickCharging(server);
        tickThrown(server);
        tickLifted(server);
    }

    /**
     * Online players get their stacks restored or spears handed back; for offline owners the
     * charged stack only loses its flags and a thrown spear's projectile is discarded without the
     * item being returned. Entries stay in the maps until onServerStopped.
     */
    static void onServerStopping(MinecraftServer server) {
        for (var entry : CHARGING.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                clearCharge(player, entry.getValue());
            } else {
                clearStack(entry.getValue().spearStack);
            }
        }
        for (var entry : THROWN.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                returnSpear(player, entry.getValue());
            } else {
                discardProjectile(server, entry.getValue());
            }
        }
        restoreAllLifted(server);
    }

    static void onServerStopped() {
        CHARGING.clear();
        THROWN.clear();
        LIFTED.clear();
        COOLDOWNS.clear();
    }

    static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Clamped at zero: ready at 500 with the server at 450 gives 50, and at 520 gives 0.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks() {
        return COOLDOWN_TICKS;
    }

    // A lifted entity that leaves its level (unloaded, another dimension) gets its gravity back
    static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // The entry is read rather than removed here, so it stays in LIFTED.
        LiftState state = LIFTED.get(event.getEntity().getUUID());
        if (state != null && event.getEntity() instanceof LivingEntity target) {
            restoreLift(target, state);
        }
    }

    /**
     * Removes and restores the player's own lift immediately instead of waiting for its release
     * tick.
     */
    static void restoreLifted(ServerPlayer player) {
        LiftState state = LIFTED.remove(player.getUUID());
        if (state != null) {
            restoreLift(player, state);
        }
    }

    /**
     * Each charge is checked every tick: an offline owner's stack only loses its flags, an invalid
     * charge gets its original flags back, and both entries are removed through the iterator.
     */
    private static void tickCharging(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, ChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ChargeState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                clearStack(state.spearStack);
                iterator.remove();
                continue;
            }
            if (!isValidCharge(player, state)) {
                clearCharge(player, state);
                iterator.remove();
                continue;
            }

            long age = now - state.startedTick;
            // The glow flag is set again on every tick so the charge keeps showing even if
            // something else clears it.
            SkySpearItem.setChargingGlow(state.spearStack, true);
            // Particles go out on even ages only, so sendChargeParticles' every-fifth-age chime is
            // heard here only at ages that are multiples of 10.
            if (age % 2L == 0L) {
                sendChargeParticles(player.serverLevel(), player, age);
            }
        }
    }

    /**
     * The copy is taken before the original is cleared, so the thrown copy carries no charge flags
     * either; the emptied hand means the item exists only inside ThrowState until returnSpear
     * gives it back.
     */
    private static void launch(ServerPlayer player, ChargeState charge, long now) {
        ServerLevel level = player.serverLevel();
        ItemStack thrownStack = charge.spearStack.copy();
        clearStack(thrownStack);
        clearStack(charge.spearStack);
        player.setItemInHand(charge.hand, ItemStack.EMPTY);

        // The flight starts 1.2 blocks ahead of the eyes along the look direction.
        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(1.2));
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 intendedDestination = start.add(direction.scale(OUTBOUND_DISTANCE));
        // Only block colliders stop the path; fluids are ignored.
        HitResult blockHit = level.clip(new ClipContext(
                start,
                intendedDestination,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // Stop slightly in front of a blocking wall instead of inside it.
        Vec3 outboundDestination = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().subtract(direction.scale(0.35))
                : intendedDestination;

        // The entity's position is driven from ThrowState.position through moveAlongFlight on each
        // tick rather than by its own motion.
        SkySpearProjectileEntity projectile = new SkySpearProjectileEntity(level);
        projectile.moveTo(start.x, start.y, start.z, player.getYRot(), player.getXRot());
        level.addFreshEntity(projectile);

        THROWN.put(player.getUUID(), new ThrowState(
                level.dimension(),
                charge.hand,
                thrownStack,
                start,
                outboundDestination,
                projectile.getUUID()
        ));
        // Throwing at tick 1000 makes the skill ready again at tick 1200.
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        // The HUD is synced right away so the client sees the new cooldown without waiting for
        // another event.
        SkillHudServerSync.syncPlayer(player);

        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS,
                1.2F,
                1.35F
        );
        level.sendParticles(ParticleTypes.FLASH, start.x, start.y, start.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, start.x, start.y, start.z, 35, 0.35D, 0.35D, 0.35D, 0.18D);
    }

    /**
     * Each throw moves through three phases: outbound toward a fixed endpoint, chaining through
     * acquired targets, then returning to the owner. Dead owners, owners in another dimension and
     * a missing projectile all end the throw with the spear handed back.
     */
    private static void tickThrown(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ThrowState>> iterator = THROWN.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ThrowState> entry = iterator.next();
            ThrowState state = entry.getValue();
            // Skips a state that a death earlier in this tick already ended
            if (THROWN.get(entry.getKey()) != state) {
                continue;
            }
            ServerPlayer owner = server.getPlayerList().getPlayer(entry.getKey());
            // An offline owner's throw is kept frozen in place rather than ended, and resumes if
            // they are found again on a later tick.
            if (owner == null) {
                continue;
            }
            if (!owner.isAlive() || !owner.serverLevel().dimension().equals(state.dimension)) {
                returnSpear(owner, state);
                iterator.remove();
                continue;
            }

            SkySpearProjectileEntity projectile = findProjectile(server, state);
            if (projectile == null) {
                returnSpear(owner, state);
                iterator.remove();
                continue;
            }

            // While outbound is set, the chaining and returning branches below are skipped
            // entirely.
            if (state.outbound) {
                tickOutbound(owner, projectile, state);
                continue;
            }

            if (state.returning) {
                if (tickReturning(owner, projectile, state)) {
                    returnSpear(owner, state);
                    iterator.remove();
                }
                continue;
            }

            // Targets that died or can no longer be found are skipped inside nextLivingTarget.
            LivingEntity target = nextLivingTarget(owner.serverLevel(), state);
            if (target == null) {
                // With no targets left, the return flight starts on the next tick.
                state.returning = true;
                continue;
            }

            // With six ticks per target, the blend runs 1/6, 1/5, 1/4, 1/3, 1/2, then 1/1, so the
            // sixth step lands exactly on the target's centre.
            state.targetTicks++;
            Vec3 targetPosition = target.getBoundingBox().getCenter();
            // Close the remaining distance evenly over the ticks left for this target.
            double blend = 1.0D / Math.max(1, TICKS_PER_TARGET - state.targetTicks + 1);
            Vec3 previousPosition = state.position;
            state.position = state.position.lerp(targetPosition, blend);
            projectile.moveAlongFlight(state.position);
            sendStreamTrail(owner.serverLevel(), previousPosition, state.position);

            // The final step snaps to the centre measured this tick, so a moving target is still
            // struck where it now is.
            if (state.targetTicks >= TICKS_PER_TARGET) {
                state.position = targetPosition;
                projectile.moveAlongFlight(state.position);
                hitTarget(owner, target);
                state.targetIndex++;
                state.targetTicks = 0;
            }
        }
    }

    /**
     * Moves a fixed 2.8 blocks per tick toward the endpoint; once the remaining distance is within
     * one step, it snaps there, acquires targets once and marks the end of the outbound phase.
     */
    private static void tickOutbound(ServerPlayer owner, SkySpearProjectileEntity projectile, ThrowState state) {
        Vec3 offset = state.outboundDestination.subtract(state.position);
        if (offset.lengthSqr() <= OUTBOUND_SPEED * OUTBOUND_SPEED) {
            state.position = state.outboundDestination;
            projectile.moveAlongFlight(state.position);
            state.outbound = false;
            acquireTargets(owner, state);
            owner.serverLevel().sendParticles(
                    ParticleTypes.FLASH,
                    state.position.x,
                    state.position.y,
                    state.position.z,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            // An empty target list sends the spear straight back instead of through the chaining
            // phase.
            if (state.targets.isEmpty()) {
                state.returning = true;
            }
            return;
        }

        Vec3 previousPosition = state.position;
        state.position = state.position.add(offset.normalize().scale(OUTBOUND_SPEED));
        projectile.moveAlongFlight(state.position);
        sendStreamTrail(owner.serverLevel(), previousPosition, state.position);
    }

    /**
     * Builds the whole chain at arrival: enemies inside the cube are sorted nearest first by feet
     * position and appended, so entities that come into range later are never added.
     */
    private static void acquireTargets(ServerPlayer owner, ThrowState state) {
        ServerLevel level = owner.serverLevel();
        Vec3 center = state.position;
        AABB searchArea = new AABB(
                center.x - SEARCH_HALF_SIZE,
                center.y - SEARCH_HALF_SIZE,
                center.z - SEARCH_HALF_SIZE,
                center.x + SEARCH_HALF_SIZE,
                center.y + SEARCH_HALF_SIZE,
                center.z + SEARCH_HALF_SIZE
        );
        level.getEntitiesOfClass(LivingEntity.class, searchArea, target -> isEnemy(owner, target))
                .stream()
                .sorted(Comparator.comparingDouble(target -> center.distanceToSqr(target.position())))
                .map(Entity::getUUID)
                .forEach(state.targets::add);
    }

    /**
     * Advances targetIndex past entries that are gone or dead, resetting targetTicks so the next
     * valid target gets its full six ticks.
     */
    private static LivingEntity nextLivingTarget(ServerLevel level, ThrowState state) {
        while (state.targetIndex < state.targets.size()) {
            Entity entity = level.getEntity(state.targets.get(state.targetIndex));
            if (entity instanceof LivingEntity living && living.isAlive()) {
                return living;
            }
            state.targetIndex++;
            state.targetTicks = 0;
        }
        return null;
    }

    /**
     * Chases the owner's current eye position, which may move, at 2.8 blocks per tick, and reports
     * true on the tick it arrives.
     */
    private static boolean tickReturning(ServerPlayer owner, SkySpearProjectileEntity projectile, ThrowState state) {
        Vec3 destination = owner.getEyePosition();
        Vec3 offset = destination.subtract(state.position);
        if (offset.lengthSqr() <= RETURN_SPEED * RETURN_SPEED) {
            Vec3 previousPosition = state.position;
            state.position = destination;
            projectile.moveAlongFlight(state.position);
            sendStreamTrail(owner.serverLevel(), previousPosition, state.position);
            return true;
        }

        Vec3 previousPosition = state.position;
        state.position = state.position.add(offset.normalize().scale(RETURN_SPEED));
        projectile.moveAlongFlight(state.position);
        sendStreamTrail(owner.serverLevel(), previousPosition, state.position);
        return false;
    }

    /**
     * Particles and sound play on every strike, but the lift starts only when hurt reports damage
     * and the target survives, so a hit that deals no damage does not lift.
     */
    private static void hitTarget(ServerPlayer owner, LivingEntity target) {
        ServerLevel level = owner.serverLevel();
        Vec3 hit = target.getBoundingBox().getCenter();
        boolean damaged = target.hurt(level.damageSources().playerAttack(owner), DAMAGE);
        level.sendParticles(ParticleTypes.FLASH, hit.x, hit.y, hit.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, hit.x, hit.y, hit.z, 12, 0.45D, 0.6D, 0.45D, 0.1D);
        level.sendParticles(ParticleTypes.END_ROD, hit.x, hit.y, hit.z, 8, 0.35D, 0.5D, 0.35D, 0.08D);
        level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.1F, 1.45F);
        if (damaged && target.isAlive()) {
            beginLift(level, target);
        }
    }

    /**
     * A target at Y 60 gets targetY 70 unless the build height caps it. A second hit during a lift
     * keeps the higher targetY and the later release tick, so it can extend but never shorten the
     * hold.
     */
    private static void beginLift(ServerLevel level, LivingEntity target) {
        long releaseTick = level.getServer().getTickCount() + LIFT_TICKS;
        double targetY = Math.min(target.getY() + LIFT_HEIGHT, level.getMaxBuildHeight() - target.getBbHeight() - 1.0);
        LiftState previous = LIFTED.get(target.getUUID());
        // Keep the gravity state from before the first lift so repeated hits restore it correctly.
        boolean originalNoGravity = previous == null ? target.isNoGravity() : previous.originalNoGravity;
        if (previous != null) {
            targetY = Math.max(targetY, previous.targetY);
            releaseTick = Math.max(releaseTick, previous.releaseTick);
        }

        LIFTED.put(target.getUUID(), new LiftState(
                level.dimension(),
                originalNoGravity,
                targetY,
                releaseTick
        ));
        // Gravity is switched off and motion zeroed so the target hangs in place; hurtMarked flags
        // the motion change for sending to clients.
        target.setNoGravity(true);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        // Fall distance is reset so none builds up while the entity is being raised.
        target.fallDistance = 0.0F;
    }

    /**
     * Raises each target at most one block per tick until targetY, so a 10-block lift finishes
     * rising after 10 ticks and then holds until releaseTick. Entries for entities that cannot be
     * found or are dead are dropped without restoring gravity.
     */
    private static void tickLifted(MinecraftServer server) {
        long now = server.getTickCount();
        Iterator<Map.Entry<UUID, LiftState>> iterator = LIFTED.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, LiftState> entry = iterator.next();
            LiftState state = entry.getValue();
            ServerLevel level = server.getLevel(state.dimension);
            Entity entity = level == null ? null : level.getEntity(entry.getKey());
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                iterator.remove();
                continue;
            }

            if (now >= state.releaseTick) {
                restoreLift(target, state);
                iterator.remove();
                continue;
            }

            double nextY = Math.min(state.targetY, target.getY() + 1.0D);
            // Gravity, motion and fall distance are reapplied on every tick so outside changes
            // cannot undo the hold.
            target.teleportTo(target.getX(), nextY, target.getZ());
            target.setNoGravity(true);
            target.setDeltaMovement(Vec3.ZERO);
            target.hurtMarked = true;
            target.fallDistance = 0.0F;

            // Particles use the server tick, not the lift's age, so they appear every third tick
            // for all lifted entities at once.
            if (now % 3L == 0L) {
                level.sendParticles(
                        ParticleTypes.END_ROD,
                        target.getX(),
                        target.getY() + target.getBbHeight() * 0.5D,
                        target.getZ(),
                        4,
                        0.25D,
                        0.35D,
                        0.25D,
                        0.025D
                );
            }
        }
    }

    /**
     * Entries are not removed here; onServerStopped empties LIFTED afterwards.
     */
    private static void restoreAllLifted(MinecraftServer server) {
        for (var entry : LIFTED.entrySet()) {
            ServerLevel level = server.getLevel(entry.getValue().dimension);
            Entity entity = level == null ? null : level.getEntity(entry.getKey());
            if (entity instanceof LivingEntity living) {
                restoreLift(living, entry.getValue());
            }
        }
    }

    /**
     * Gravity goes back to its value before the first lift. An entity that had gravity gets a
     * small downward push so it starts falling at once, and its fall distance starts again from
     * zero.
     */
    private static void restoreLift(LivingEntity target, LiftState state) {
        target.setNoGravity(state.originalNoGravity);
        target.setDeltaMovement(state.originalNoGravity ? Vec3.ZERO : new Vec3(0.0D, -0.08D, 0.0D));
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
    }

    /**
     * Puts back the exact glow and animation values captured in beginCharging rather than
     * resetting them to defaults.
     */
    private static void clearCharge(ServerPlayer player, ChargeState state) {
        SkySpearItem.setSecondCharging(state.spearStack, false);
        SkySpearItem.setChargingGlow(state.spearStack, state.originalGlow);
        SkySpearItem.setPlayerAnimation(state.spearStack, state.originalAnimation);
    }

    /**
     * Gives back a flag-free copy: into the original hand if it is empty, with the first-skill
     * handler told; otherwise into the inventory; and dropped on the ground when the inventory add
     * fails.
     */
    private static void returnSpear(ServerPlayer player, ThrowState state) {
        discardProjectile(player.getServer(), state);

        ItemStack spear = state.spearStack.copy();
        clearStack(spear);
        if (player.getItemInHand(state.originalHand).isEmpty()) {
            player.setItemInHand(state.originalHand, spear);
            SkySpearSkillHandler.onSecondSpearReturned(player, state.originalHand, spear);
        } else if (!player.getInventory().add(spear)) {
            player.drop(spear, false);
        }

        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                SoundEvents.TRIDENT_RETURN,
                SoundSource.PLAYERS,
                1.0F,
                1.35F
        );
        player.serverLevel().sendParticles(
                ParticleTypes.END_ROD,
                player.getX(),
                player.getEyeY(),
                player.getZ(),
                18,
                0.25D,
                0.35D,
                0.25D,
                0.08D
        );
        SkillHudServerSync.syncPlayer(player);
    }

    /**
     * Identity comparison: an equal but different stack in that hand still ends the charge.
     */
    private static boolean isValidCharge(ServerPlayer player, ChargeState state) {
        return player.isAlive()
                && !player.isSpectator()
                && player.serverLevel().dimension().equals(state.dimension)
                && player.getItemInHand(state.hand) == state.spearStack
                && state.spearStack.is(ModItems.SKY_SPEAR.get());
    }

    /**
     * Excludes the owner, dead entities, entities that cannot be attacked, and the owner's allies.
     */
    private static boolean isEnemy(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.isAlive()
                && target.isAttackable()
                && !player.isAlliedTo(target);
    }

    /**
     * The main hand takes precedence when both hands hold a spear.
     */
    private static InteractionHand findHeldHand(ServerPlayer player) {
        if (player.getMainHandItem().is(ModItems.SKY_SPEAR.get())) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().is(ModItems.SKY_SPEAR.get())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Null and non-spear stacks are left alone, so callers can pass any stack without checking
     * first.
     */
    private static void clearStack(ItemStack stack) {
        if (stack == null || !stack.is(ModItems.SKY_SPEAR.get())) {
            return;
        }
        SkySpearItem.setChargingGlow(stack, false);
        SkySpearItem.setSecondCharging(stack, false);
        SkySpearItem.setPlayerAnimation(stack, 0);
    }

    /**
     * Searches only the dimension recorded at launch, so a projectile that ended up elsewhere
     * counts as missing.
     */
    private static SkySpearProjectileEntity findProjectile(MinecraftServer server, ThrowState state) {
        ServerLevel level = server.getLevel(state.dimension);
        if (level == null) {
            return null;
        }
        return level.getEntity(state.projectileId) instanceof SkySpearProjectileEntity projectile
                ? projectile
                : null;
    }

    private static void discardProjectile(MinecraftServer server, ThrowState state) {
        SkySpearProjectileEntity projectile = findProjectile(server, state);
        if (projectile != null) {
            projectile.discard();
        }
    }

    /**
     * Six particles sit on a 0.65-block ring in front of the eyes, turning 0.35 radians per tick
     * of age, alternating two particle types and bobbing vertically. The chime's pitch rises 0.01
     * per tick of age: 1.45 at age 0 and 1.65 at age 20.
     */
    private static void sendChargeParticles(ServerLevel level, ServerPlayer player, long age) {
        Vec3 handPosition = player.getEyePosition().add(player.getLookAngle().scale(0.9D));
        double rotation = age * 0.35D;
        for (int i = 0; i < 6; i++) {
            double angle = rotation + Math.PI * 2.0D * i / 6.0D;
            level.sendParticles(
                    i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                    handPosition.x + Math.cos(angle) * 0.65D,
                    handPosition.y + Math.sin(age * 0.15D + i) * 0.18D,
                    handPosition.z + Math.sin(angle) * 0.65D,
                    1,
                    0.01D,
                    0.01D,
                    0.01D,
                    0.02D
            );
        }
        if (age % 5L == 0L) {
            level.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.45F + age / 100.0F
            );
        }
    }

    private static void sendStreamTrail(ServerLevel level, Vec3 previousPosition, Vec3 currentPosition) {
        Vec3 movement = currentPosition.subtract(previousPosition);
        // Movements under 0.001 blocks draw nothing, which also avoids normalizing a zero vector.
        if (movement.lengthSqr() < 1.0e-6D) {
            return;
        }

        Vec3 direction = movement.normalize();
        // Both ends of the trail are shifted 1.1 blocks backwards so the trail draws behind the
        // spear rather than over it.
        Vec3 previousTail = previousPosition.subtract(direction.scale(1.1D));
        Vec3 currentTail = currentPosition.subtract(direction.scale(1.1D));
        double trailLength = previousTail.distanceTo(currentTail);
        // Roughly one particle per 0.4 blocks, kept between 2 and 8: a one-block move gives
        // ceil(2.5) = 3 particles.
        int samples = Math.max(2, Math.min(8, (int) Math.ceil(trailLength / 0.4D)));
        for (int i = 0; i < samples; i++) {
            double progress = samples == 1 ? 1.0D : i / (double) (samples - 1);
            Vec3 particlePosition = previousTail.lerp(currentTail, progress);
            level.sendParticles(
                    i % 2 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                    particlePosition.x,
                    particlePosition.y,
                    particlePosition.z,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * Holds the stack being charged plus its glow and animation from before the charge, for
     * restoring if the charge is abandoned.
     */
    private record ChargeState(
            ResourceKey<Level> dimension,
            long startedTick,
            InteractionHand hand,
            ItemStack spearStack,
            boolean originalGlow,
            int originalAnimation
    ) {
    }

    /**
     * Mutable flight state for one throw: outbound is true until the endpoint is reached, then
     * neither flag is set while the chain runs, and returning stays true until the spear reaches
     * the owner.
     */
    private static final class ThrowState {
        private final ResourceKey<Level> dimension;
        private final InteractionHand originalHand;
        private final ItemStack spearStack;
        private final Vec3 outboundDestination;
        private final UUID projectileId;
        /**
         * Filled once by acquireTargets, nearest first, and walked in order through targetIndex.
         */
        private final List<UUID> targets = new ArrayList<>();
        /**
         * The spear's computed location, which the projectile entity is moved to each tick.
         */
        private Vec3 position;
        private int targetIndex;
        /**
         * Ticks already spent approaching the current target, from 0 up to TICKS_PER_TARGET.
         */
        private int targetTicks;
        private boolean outbound = true;
        private boolean returning;

        private ThrowState(
                ResourceKey<Level> dimension,
                InteractionHand originalHand,
                ItemStack spearStack,
                Vec3 position,
                Vec3 outboundDestination,
                UUID projectileId
        ) {
            this.dimension = dimension;
            this.originalHand = originalHand;
            this.spearStack = spearStack;
            this.position = position;
            this.outboundDestination = outboundDestination;
            this.projectileId = projectileId;
        }
    }

    /**
     * Keeps the gravity setting from before the first lift, the height to rise to and the tick at
     * which the lift ends.
     */
    private record LiftState(
            ResourceKey<Level> dimension,
            boolean originalNoGravity,
            double targetY,
            long releaseTick
    ) {
    }
}
