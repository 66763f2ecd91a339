/*
 * Runs a three-slash skill for a server player who holds the blade in the main hand and the
 * scabbard in the offhand. Action 0 arms the skill and makes the blade glow. Each action 1
 * launches one slash, tracked in SLASHES, and the last slash starts the cooldown. Every server
 * tick expires attack locks and drops armed states whose player left or lost the setup. It then
 * advances each slash: first a fixed-speed flight that clips against blocks, then, after a hit or
 * at max range, a slowing inertia phase that keeps dealing damage. All state is static, keyed by
 * player UUID, and wiped when the server stops.
 */
package net.jalbelio.nera_jadis.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.entity.ChantingDemonSlashEntity;
import net.jalbelio.nera_jadis.item.ChantingDemonBladeItem;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

public final class ChantingDemonSkillHandler {
    /**
     * Base cooldown in ticks, scaled by the ultimate's multiplier; a multiplier of 0.5 gives 100
     * ticks.
     */
    private static final int COOLDOWN_TICKS = 200;
    private static final int SLASH_COUNT = 3;
    private static final int SWING_COOLDOWN_TICKS = 10;
    /**
     * Base damage per hit; the ultimate's bonus is added on top in damageTargets.
     */
    private static final float DAMAGE = 40.0F;
    private static final double MAX_DISTANCE = 15.0;
    private static final double SPEED = 1.5;
    /**
     * Inertia starts at 0.593 blocks per tick and is multiplied by 0.88 each tick. It is zeroed
     * once below 0.015, which happens after 29 ticks and roughly 4.8 blocks of drift.
     */
    private static final double INERTIA_START_SPEED = 0.593;
    private static final double INERTIA_FRICTION = 0.88;
    private static final double INERTIA_MIN_SPEED = 0.015;
    /**
     * Half the blade span along bladeAxis; it is also used to size the entity search box.
     */
    private static final double HALF_LENGTH = 2.0;
    /**
     * Half-depth of the hit box along the flight direction.
     */
    private static final double HALF_THICKNESS = 0.9;
    private static final double TRAIL_BACK_OFFSET = 2.5;
    /**
     * The first, second and third slashes are tilted -45, 0 and +45 degrees around the look
     * direction.
     */
    private static final double[] SLASH_ANGLES = {-Math.PI / 4.0, 0.0, Math.PI / 4.0};

    /**
     * Server tick at which each player may activate again.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Players who are armed, with the slashes they have left and the earliest tick for the next
     * swing.
     */
    private static final Map<UUID, ActiveState> ACTIVE = new HashMap<>();
    /**
     * Tick until which each player's melee attacks and block left-clicks are canceled.
     */
    private static final Map<UUID, Long> ATTACK_LOCKS = new HashMap<>();
    /**
     * Every live slash across all dimensions, advanced once per server tick.
     */
    private static final List<SlashState> SLASHES = new ArrayList<>();

    private ChantingDemonSkillHandler() {
    }

    // 0 activates the skill, 1 releases a slash, 6 goes to the binding handler, anything else to the ultimate
    public static void handleAction(ServerPlayer player, int action) {
        if (action == 0) {
            activate(player);
        } else if (action == 1) {
            releaseSlash(player);
        } else if (action == 6) {
            ChantingDemonBindingHandler.handleAction(player, action);
        } else {
            ChantingDemonUltimateHandler.handleAction(player, action);
        }
    }

    /**
     * A null player counts as not armed.
     */
    static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Clears the cooldown and the attack lock only; an armed state in ACTIVE is kept.
     */
    public static void clearCooldown(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
        ATTACK_LOCKS.remove(player.getUUID());
    }

    /**
     * Ready tick minus the current tick, floored at 0; a ready tick of 1200 at tick 1150 gives 50.
     */
    static int cooldownRemainingTicks(ServerPlayer player) {
        long now = player.getServer().getTickCount();
        return (int) Math.max(0L, COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    static int cooldownTotalTicks(ServerPlayer player) {
        // Floored at 1 tick, so even a multiplier of 0 leaves a cooldown of at least one tick.
        return Math.max(1, (int) Math.round(COOLDOWN_TICKS * ChantingDemonUltimateHandler.skillCooldownMultiplier(player)));
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        // Blocks normal melee during the 10 ticks after each slash, so it cannot stack with the
        // slash.
        if (event.getEntity() instanceof ServerPlayer player && isAttackLocked(player)) {
            event.setCanceled(true);
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAttackLocked(player)) {
            event.setCanceled(true);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // Locks whose end tick has been reached are dropped here; isAttackLocked also checks the
        // tick on its own.
        ATTACK_LOCKS.entrySet().removeIf(entry -> entry.getValue() <= now);

        Iterator<Map.Entry<UUID, ActiveState>> activeIterator = ACTIVE.entrySet().iterator();
        while (activeIterator.hasNext()) {
            Map.Entry<UUID, ActiveState> entry = activeIterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // The player is no longer in the player list, so the armed state is dropped without a
            // cooldown.
            if (player == null) {
                activeIterator.remove();
            } else if (!canUseSkill(player)) {
                // Slashes already released still put the skill on cooldown
                if (entry.getValue().remainingSlashes < SLASH_COUNT) {
                    COOLDOWNS.put(player.getUUID(), now + cooldownTotalTicks(player));
                }
                clearSkillGlow(player);
                activeIterator.remove();
            }
        }

        Iterator<SlashState> iterator = SLASHES.iterator();
        while (iterator.hasNext()) {
            SlashState slash = iterator.next();
            ServerLevel level = server.getLevel(slash.dimension);
            ServerPlayer caster = server.getPlayerList().getPlayer(slash.casterId);
            // The slash is dropped and its effect entity discarded when its level is gone, the
            // caster is absent, dead or in another dimension, or the effect was removed elsewhere.
            if (level == null || caster == null || !caster.isAlive() || caster.serverLevel() != level
                    || slash.effect.isRemoved()) {
                slash.effect.discard();
                iterator.remove();
                continue;
            }

            // Slashes in the inertia phase skip flight, clipping and the distance check.
            if (slash.inertia) {
                tickInertia(level, caster, slash);
                continue;
            }

            // Flight moves 1.5 blocks per tick, so an unobstructed slash reaches 15 blocks in 10
            // ticks.
            Vec3 next = slash.position.add(slash.direction.scale(SPEED));
            // Ray-cast from the old to the new position against block collision shapes, ignoring
            // fluids.
            HitResult blockHit = level.clip(new ClipContext(slash.position, next, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            boolean blocked = blockHit.getType() != HitResult.Type.MISS;
            if (blocked) {
                // Stops the slash 0.12 blocks short of the hit point along its path, so it stays
                // outside the block.
                next = blockHit.getLocation().subtract(slash.direction.scale(0.12));
            }

            // Adds the real step length, so a step cut short by a block counts for less.
            slash.traveled += slash.position.distanceTo(next);
            slash.position = next;
            slash.effect.moveAlongFlight(next);
            renderSlash(level, slash);
            // Damage is checked at the new position, after the move.
            boolean hitEntity = damageTargets(level, caster, slash);
            // A block hit, an entity hit or reaching max distance ends the flight; the slash stays
            // in SLASHES and continues in the inertia phase.
            if (blocked || hitEntity || slash.traveled >= MAX_DISTANCE) {
                slash.effect.beginDissolve();
                slash.beginInertia();
            }
        }
    }

    private static void tickInertia(ServerLevel level, ServerPlayer caster, SlashState slash) {
        // Once the speed is zeroed the slash stops moving but is still checked for damage every
        // tick.
        if (slash.inertiaSpeed > 0.0) {
            Vec3 next = slash.position.add(slash.direction.scale(slash.inertiaSpeed));
            slash.inertiaSpeed *= INERTIA_FRICTION;
            if (slash.inertiaSpeed < INERTIA_MIN_SPEED) {
                slash.inertiaSpeed = 0.0;
            }
            slash.position = next;
            slash.effect.moveAlongFlight(next);
        }
        // hitTargets carries over from flight, so a target already hit is not hit again while
        // drifting.
        damageTargets(level, caster, slash);
    }

    /**
     * Turns off the glow on every online player's blade stacks before shutdown, while their
     * inventories are still reachable.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            clearSkillGlow(player);
        }
    }

    /**
     * The maps are static and outlive a single server in the same JVM, so clearing them keeps
     * stale UUIDs and tick values from carrying over.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        COOLDOWNS.clear();
        ACTIVE.clear();
        ATTACK_LOCKS.clear();
        SLASHES.clear();
    }

    /**
     * Drops the armed state and the lock but keeps COOLDOWNS, so logging out does not reset the
     * cooldown.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ACTIVE.remove(player.getUUID());
            ATTACK_LOCKS.remove(player.getUUID());
            clearSkillGlow(player);
        }
    }

    private static void activate(ServerPlayer player) {
        // An already armed player is ignored, so activating again cannot refill the slash count.
        if (!canUseSkill(player) || ACTIVE.containsKey(player.getUUID())) {
            return;
        }

        long now = player.serverLevel().getServer().getTickCount();
        long readyAt = COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        if (readyAt > now) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks gives (21+19)/20 = 2, and
            // 20 ticks gives 1.
            long seconds = (readyAt - now + 19L) / 20L;
            player.displayClientMessage(Component.translatable(
                    "message.nera_jadis.skill_cooldown",
                    Component.translatable("skill.nera_jadis.demon_binding_three_flash"),
                    seconds
            ), true);
            return;
        }

        // nextSwingTick starts at the current tick, so the first slash can be released at once.
        ACTIVE.put(player.getUUID(), new ActiveState(SLASH_COUNT, now));
        ChantingDemonBladeItem.setSkillGlowing(player.getMainHandItem(), true);
        playActivationEffects(player.serverLevel(), player);
    }

    private static void releaseSlash(ServerPlayer player) {
        ActiveState active = ACTIVE.get(player.getUUID());
        // A release without a valid armed state also clears any leftover state and glow.
        if (active == null || !canUseSkill(player)) {
            ACTIVE.remove(player.getUUID());
            clearSkillGlow(player);
            return;
        }

        long now = player.serverLevel().getServer().getTickCount();
        // Enforces the 10-tick gap between slashes; an early press is ignored, with nothing
        // consumed.
        if (now < active.nextSwingTick) {
            return;
        }

        Vec3 direction = player.getLookAngle().normalize();
        // Builds a frame around the look vector: right is horizontal, and up = right × direction
        // is perpendicular to both.
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.cross(direction).normalize();
        // 0, 1 and 2 for the first, second and third slash, since remainingSlashes counts down
        // from 3.
        int slashIndex = SLASH_COUNT - active.remainingSlashes;
        double angle = SLASH_ANGLES[slashIndex % SLASH_ANGLES.length];
        // Rotates right and up by the slash angle in the plane facing the look direction. At angle
        // 0 the blade axis is right and the normal is up; at ±45 degrees the blade is diagonal.
        Vec3 bladeAxis = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle))).normalize();
        Vec3 bladeNormal = up.scale(Math.cos(angle)).subtract(right.scale(Math.sin(angle))).normalize();
        // Spawns 0.75 blocks ahead of the eyes and 0.28 blocks lower.
        Vec3 start = player.getEyePosition().add(direction.scale(0.75)).add(0.0, -0.28, 0.0);
        ChantingDemonSlashEntity effect = new ChantingDemonSlashEntity(player.serverLevel());
        effect.setPos(start);
        effect.setSlashRotation(direction, (float) Math.toDegrees(angle));
        player.serverLevel().addFreshEntity(effect);
        SLASHES.add(new SlashState(player.serverLevel().dimension(), player.getUUID(), start, direction,
                bladeAxis, bladeNormal, effect));

        active.remainingSlashes--;
        active.nextSwingTick = now + SWING_COOLDOWN_TICKS;
        // The attack lock ends on the same tick that the next swing becomes allowed.
        ATTACK_LOCKS.put(player.getUUID(), now + SWING_COOLDOWN_TICKS);
        // Also puts the blade item on the player's item cooldown for the same 10 ticks.
        player.getCooldowns().addCooldown(ModItems.CHANTING_DEMON_BLADE.get(), SWING_COOLDOWN_TICKS);
        playSwingEffects(player.serverLevel(), player, start, bladeAxis);

        // After the third slash the armed state ends, the glow is turned off and the cooldown
        // starts, using the same formula as cooldownTotalTicks.
        if (active.remainingSlashes <= 0) {
            ACTIVE.remove(player.getUUID());
            ChantingDemonBladeItem.setSkillGlowing(player.getMainHandItem(), false);
            int cooldown = Math.max(1, (int) Math.round(COOLDOWN_TICKS * ChantingDemonUltimateHandler.skillCooldownMultiplier(player)));
            COOLDOWNS.put(player.getUUID(), now + cooldown);
            SkillHudServerSync.syncPlayer(player);
        }
    }

    private static void playActivationEffects(ServerLevel level, ServerPlayer player) {
        double y = player.getY() + 0.90;
        // Draws an outer ring of 64 particles at radius 0.62 and, on even indices, an inner ring
        // of 32 at radius 0.34. With a count of 0, sendParticles uses the offset arguments as a
        // motion vector and the last argument as speed, so the rings burst outward.
        for (int index = 0; index < 64; index++) {
            double angle = Math.PI * 2.0 * index / 64.0;
            double xMotion = Math.cos(angle);
            double zMotion = Math.sin(angle);
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX() + xMotion * 0.62, y, player.getZ() + zMotion * 0.62,
                    0, xMotion, 0.08, zMotion, 0.38);
            if ((index & 1) == 0) {
                level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), player.getX() + xMotion * 0.34, y + 0.16, player.getZ() + zMotion * 0.34,
                        0, xMotion, 0.14, zMotion, 0.27);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.9F, 0.65F);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    private static void playSwingEffects(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 bladeAxis) {
        // Starts 2.5 blocks behind the spawn point, the same back offset renderSlash uses.
        Vec3 trailStart = start.subtract(player.getLookAngle().normalize().scale(TRAIL_BACK_OFFSET));
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), trailStart.x, trailStart.y, trailStart.z,
                8, 0.2, 0.25, 0.2, 0.055);
        // Seven points spaced 0.16 apart along the blade, spanning ±0.48 blocks.
        for (int index = -3; index <= 3; index++) {
            Vec3 point = trailStart.add(bladeAxis.scale(index * 0.16));
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), point.x, point.y, point.z,
                    1, 0.01, 0.01, 0.01, 0.01);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.85F, 0.80F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.45F, 0.75F);
    }

    private static void renderSlash(ServerLevel level, SlashState slash) {
        Vec3 trailOrigin = slash.position.subtract(slash.direction.scale(TRAIL_BACK_OFFSET));
        // Draws 17 points with progress from -1 to 1, spanning ±2 blocks along the blade. Each
        // point is pushed forward by (1 - p²) × 0.35, so the center leads by 0.35, p = 0.5 by
        // 0.2625 and the tips by 0, giving a curved edge.
        for (int index = -8; index <= 8; index++) {
            double progress = index / 8.0;
            Vec3 point = trailOrigin.add(slash.bladeAxis.scale(progress * HALF_LENGTH))
                    .add(slash.direction.scale((1.0 - progress * progress) * 0.35));
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), point.x, point.y, point.z,
                    1, 0.012, 0.012, 0.012, 0.008);
            // Indices -8, -4, 0, 4 and 8 also get an echo point 0.42 blocks behind. It is offset
            // along the normal by sin(pπ) × 0.2, which is 0 at the center and tips and ±0.2 at p =
            // ±0.5.
            if (index % 4 == 0) {
                Vec3 echo = point.add(slash.direction.scale(-0.42))
                        .add(slash.bladeNormal.scale(Math.sin(progress * Math.PI) * 0.2));
                level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), echo.x, echo.y, echo.z,
                        1, 0.018, 0.018, 0.018, 0.012);
            }
        }
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), trailOrigin.x, trailOrigin.y, trailOrigin.z,
                2, 0.12, 0.12, 0.12, 0.025);
    }

    private static boolean damageTargets(ServerLevel level, ServerPlayer caster, SlashState slash) {
        // A coarse cube reaching 3 blocks each way; the exact hit box test is below.
        AABB search = new AABB(slash.position, slash.position).inflate(HALF_LENGTH + 1.0);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search,
                candidate -> candidate != caster && candidate.isAlive() && !candidate.isSpectator()
                        && !slash.hitTargets.contains(candidate.getUUID()));

        boolean hitAny = false;
        for (LivingEntity target : targets) {
            // Projects the target's center onto the flight, blade and normal axes of the slash.
            // The target is padded by half its larger bounding-box dimension.
            Vec3 relative = target.getBoundingBox().getCenter().subtract(slash.position);
            double forwardDistance = Math.abs(relative.dot(slash.direction));
            double lengthDistance = Math.abs(relative.dot(slash.bladeAxis));
            double widthDistance = Math.abs(relative.dot(slash.bladeNormal));
            double targetPadding = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.5;
            // The hit box is ±0.9 forward, ±2.0 along the blade and ±0.75 across, each widened by
            // the padding. A target 0.6 wide and 1.95 tall gets a padding of 0.975, so it is hit
            // within 1.875 blocks forward.
            if (forwardDistance > HALF_THICKNESS + targetPadding
                    || lengthDistance > HALF_LENGTH + targetPadding
                    || widthDistance > 0.75 + targetPadding) {
                continue;
            }

            // The target is recorded before damage is applied, so this slash never hits it twice.
            slash.hitTargets.add(target.getUUID());
            hitAny = true;
            ChantingDemonUltimateHandler.hurtWithSkillDamage(target, caster, DAMAGE + ChantingDemonUltimateHandler.skillDamageBonus(caster));
            // The particle burst plays only during flight; hits while drifting still play the
            // sound.
            if (!slash.inertia) {
                Vec3 hit = target.getBoundingBox().getCenter();
                level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), hit.x, hit.y, hit.z,
                        22, 0.38, 0.50, 0.38, 0.10);
            }
            level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.9F, 0.75F);
        }
        return hitAny;
    }

    /**
     * Both the blade in the main hand and the scabbard in the offhand are required; losing either
     * one mid-skill ends the armed state on the next tick.
     */
    static boolean canUseSkill(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && player.getMainHandItem().is(ModItems.CHANTING_DEMON_BLADE.get())
                && player.getOffhandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get());
    }

    /**
     * Scans every inventory slot and the cursor, because the glowing blade may have left the main
     * hand.
     */
    private static void clearSkillGlow(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() instanceof ChantingDemonBladeItem) {
                ChantingDemonBladeItem.setSkillGlowing(stack, false);
            }
        }
        ItemStack carried = player.containerMenu.getCarried();
        if (carried.getItem() instanceof ChantingDemonBladeItem) {
            ChantingDemonBladeItem.setSkillGlowing(carried, false);
        }
    }

    static void activateForBerserk(ServerPlayer player) {
        activate(player);
    }

    /**
     * Checks the same conditions releaseSlash checks, so the caller learns whether a slash was
     * actually launched instead of the state being silently cleared.
     */
    static boolean releaseSlashForBerserk(ServerPlayer player) {
        ActiveState state = ACTIVE.get(player.getUUID());
        if (state == null || player.getServer().getTickCount() < state.nextSwingTick || !canUseSkill(player)) {
            return false;
        }
        releaseSlash(player);
        return true;
    }

    /**
     * Ends the armed state without starting a cooldown, unlike the tick path after a slash has
     * been released.
     */
    static void cancelActive(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
        clearSkillGlow(player);
    }

    /**
     * Locked only while the stored end tick is still in the future; a missing entry reads as 0 and
     * means unlocked.
     */
    private static boolean isAttackLocked(ServerPlayer player) {
        return ATTACK_LOCKS.getOrDefault(player.getUUID(), 0L) > player.getServer().getTickCount();
    }

    private static Vec3 perpendicularRight(Vec3 direction) {
        // When looking straight up or down, the cross product with world-up is nearly zero, so +X
        // is used as right.
        Vec3 right = direction.cross(new Vec3(0.0, 1.0, 0.0));
        return right.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
    }

    private static final class ActiveState {
        private int remainingSlashes;
        private long nextSwingTick;

        private ActiveState(int remainingSlashes, long nextSwingTick) {
            this.remainingSlashes = remainingSlashes;
            this.nextSwingTick = nextSwingTick;
        }
    }

    /**
     * Per-slash state: the frame and effect entity are fixed at launch. Position, traveled
     * distance and inertia speed change each tick, and traveled grows only during flight.
     */
    private static final class SlashState {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final Vec3 direction;
        private final Vec3 bladeAxis;
        private final Vec3 bladeNormal;
        private final ChantingDemonSlashEntity effect;
        private final Set<UUID> hitTargets = new HashSet<>();
        private Vec3 position;
        private double traveled;
        private boolean inertia;
        private double inertiaSpeed;

        private SlashState(ResourceKey<Level> dimension, UUID casterId, Vec3 position, Vec3 direction,
                           Vec3 bladeAxis, Vec3 bladeNormal,
                           ChantingDemonSlashEntity effect) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.position = position;
            this.direction = direction;
            this.bladeAxis = bladeAxis;
            this.bladeNormal = bladeNormal;
            this.effect = effect;
        }

        private void beginInertia() {
            this.inertia = true;
            this.inertiaSpeed = INERTIA_START_SPEED;
        }
    }
}
