/*
 * Runs a timed arena ultimate for one caster at a time. activate snapshots the caster's inventory,
 * night vision, speed and position, gathers living entities within 20 blocks, and gives the caster
 * a single empowered sword plus extra max health. It then moves everyone into an arena dimension
 * that is built on demand from a structure template over a bedrock floor. While the fight lasts,
 * onServerTick keeps the caster and targets inside the arena, adds newcomers, and re-imposes the
 * temporary inventory. It ends the fight after the duration or once every target is dead; finish
 * then restores the caster, returns survivors, hands over loot and drops a broken handle item.
 * Separately, each tick merges tracked broken-handle item entities with a nearby nether star into
 * a new item.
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

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;
import net.jalbelio.nera_jadis.network.ModNetworking;
import net.jalbelio.nera_jadis.registry.ModEnchantments;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.world.ModDimensions;

/**
 * 制裁之时：将召唤者和周围受影响的生物传送到独立竞技场。
 */
public final class JudgmentUltimateHandler {
    /**
     * 60 * 60 = 3600 ticks, which is three minutes at the standard 20 ticks per second; it is used
     * both as the fight length and as the length of the arena buffs.
     */
    private static final long DURATION_TICKS = 60 * 60L;
    /**
     * The arena spans x and z from -40 to 40 inclusive (81 blocks, centred on block 0) with the
     * floor at y = 64 and 29 blocks of height.
     */
    private static final int ARENA_MIN_X = -40;
    private static final int ARENA_FLOOR_Y = 64;
    private static final int ARENA_MIN_Z = -40;
    private static final int ARENA_SIZE = 81;
    private static final int ARENA_HEIGHT = 29;
    /**
     * 0.5 puts arrivals in the middle of block column (0, 0), one block above the floor.
     */
    private static final double ARENA_CENTER_X = 0.5D;
    private static final double ARENA_CENTER_Z = 0.5D;
    private static final BlockPos ARENA_STRUCTURE_ORIGIN = new BlockPos(ARENA_MIN_X, ARENA_FLOOR_Y, ARENA_MIN_Z);
    /**
     * A beacon at (0, 64, 0) marks that the template has already been placed; ensureArenaLoaded
     * checks it.
     */
    private static final BlockPos ARENA_LOAD_MARKER = BlockPos.ZERO.atY(ARENA_FLOOR_Y);
    /**
     * The bedrock block at the foundation's corner (-40, 63, -40) marks that the foundation layer
     * exists.
     */
    private static final BlockPos ARENA_FOUNDATION_MARKER = new BlockPos(ARENA_MIN_X, ARENA_FLOOR_Y - 1, ARENA_MIN_Z);
    private static final ResourceLocation ARENA_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "judgment_arena");
    private static final ResourceLocation ULTIMATE_HEALTH_BOOST_ID =
            ResourceLocation.fromNamespaceAndPath("nera_jadis", "ultimate_health_boost");
    /**
     * Adds 20 points (ten hearts) of max health; it is applied as transient and removed by its id
     * in removeUltimateHealthBoost.
     */
    private static final AttributeModifier ULTIMATE_HEALTH_BOOST = new AttributeModifier(
            ULTIMATE_HEALTH_BOOST_ID,
            20.0D,
            AttributeModifier.Operation.ADD_VALUE);

    /**
     * Keyed by caster UUID; because activate refuses while any entry exists, this map holds at
     * most one ultimate.
     */
    private static final Map<UUID, UltimateState> ACTIVE = new HashMap<>();
    /**
     * Per dimension, the UUIDs of broken-judgment item entities still waiting to be merged with a
     * nether star by mergeHandleAndStar.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> PENDING_HANDLES = new HashMap<>();

    private JudgmentUltimateHandler() {
    }

    public static boolean hasActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Returns false without touching the player when an ultimate is already running, the arena
     * dimension is absent, the template cannot be placed, or there is nobody within range to
     * judge.
     */
    public static boolean activate(ServerPlayer player) {
        if (ACTIVE.containsKey(player.getUUID()) || !ACTIVE.isEmpty()) {
            return false;
        }

        ServerLevel originLevel = player.serverLevel();
        ServerLevel arenaLevel = player.getServer().getLevel(ModDimensions.JUDGMENT_ARENA);
        if (arenaLevel == null || !ensureArenaLoaded(arenaLevel)) {
            return false;
        }

        UltimateState state = new UltimateState(
                originLevel.dimension(),
                arenaLevel.dimension(),
                arenaLevel.getGameTime(),
                player.position(),
                player.getYRot(),
                player.getXRot(),
                ARENA_MIN_X,
                ARENA_FLOOR_Y,
                ARENA_MIN_Z);
        // Targets are collected before any player state is saved, so an empty result can return
        // early and leave the inventory and effects untouched.
        collectTargets(originLevel, player, state);
        if (state.targets.isEmpty()) {
            return false;
        }
        JudgmentLifeArbitrationHandler.cancel(player);

        // The inventory and effects must be snapshotted before prepareTemporaryInventory clears
        // the inventory and the buffs below replace the current effects; otherwise restore would
        // bring back the arena versions.
        saveInventory(player, state);
        saveEffects(player, state);
        prepareTemporaryInventory(player);
        applyUltimateHealthBoost(player);
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, (int) DURATION_TICKS, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, (int) DURATION_TICKS, 1, false, false));
        // The caster moves first and the targets follow; targets are still looked up in the origin
        // level because they have not left it yet.
        teleportToArena(player, arenaLevel, state);

        for (UUID id : state.targets) {
            Entity entity = originLevel.getEntity(id);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                teleportToArena(living, arenaLevel, state);
            }
        }
        showTitle(player, true);
        // The player is already in the arena here, so these particles appear at the arena centre.
        arenaLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY(), player.getZ(), 180, 1.2D, 1.0D, 1.2D, 0.4D);
        arenaLevel.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 80, 1.0D, 1.0D, 1.0D, 0.2D);
        // The state is registered only after setup succeeds, so the tick handler never sees a
        // half-prepared ultimate.
        ACTIVE.put(player.getUUID(), state);
        return true;
    }

    /**
     * Places the template unless both markers are already present. Example: in a fresh dimension
     * the corner is not bedrock, so the foundation is built, the beacon check is skipped because
     * the flag was read before building, and the template is placed. If the bedrock exists but the
     * beacon is gone, the template is placed again over the existing foundation. The result is
     * whatever placeInWorld reports.
     */
    private static boolean ensureArenaLoaded(ServerLevel arenaLevel) {
        boolean foundationAlreadyPresent = arenaLevel.getBlockState(ARENA_FOUNDATION_MARKER).is(Blocks.BEDROCK);
        if (!foundationAlreadyPresent) {
            buildBedrockFoundation(arenaLevel);
        }
        if (foundationAlreadyPresent && arenaLevel.getBlockState(ARENA_LOAD_MARKER).is(Blocks.BEACON)) {
            return true;
        }

        StructureTemplate template = arenaLevel.getStructureManager().get(ARENA_TEMPLATE).orElse(null);
        if (template == null) {
            return false;
        }
        // The origin and pivot are both the structure corner, and default settings apply no
        // rotation or mirroring.
        return template.placeInWorld(
                arenaLevel,
                ARENA_STRUCTURE_ORIGIN,
                ARENA_STRUCTURE_ORIGIN,
                new StructurePlaceSettings(),
                arenaLevel.getRandom(),
                Block.UPDATE_CLIENTS);
    }

    /**
     * Lays 81 × 81 = 6561 bedrock blocks one layer below the floor, covering x and z from -40 to
     * 40.
     */
    private static void buildBedrockFoundation(ServerLevel arenaLevel) {
        int foundationY = ARENA_FLOOR_Y - 1;
        for (int x = ARENA_MIN_X; x < ARENA_MIN_X + ARENA_SIZE; x++) {
            for (int z = ARENA_MIN_Z; z < ARENA_MIN_Z + ARENA_SIZE; z++) {
                arenaLevel.setBlock(new BlockPos(x, foundationY, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Removes the entry before finishing, so a second call finds nothing and returns false.
     */
    public static boolean cancel(ServerPlayer player) {
        UltimateState state = ACTIVE.remove(player.getUUID());
        if (state == null) {
            return false;
        }
        finish(player, state);
        return true;
    }

    /**
     * Tracks every broken-judgment item entity that joins a server level, including the one finish
     * spawns, so mergeHandleAndStar can check it on later ticks.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ItemEntity item)
                || !item.getItem().is(ModItems.BROKEN_JUDGMENT.get())) {
            return;
        }
        PENDING_HANDLES.computeIfAbsent(level.dimension(), ignored -> new HashSet<>()).add(item.getUUID());
    }

    /**
     * Ending on logout restores the caster's inventory, effects and position while the player
     * object is still available.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
        }
    }

    /**
     * Uses an explicit iterator so finished or orphaned ultimates can be removed while looping
     * over ACTIVE.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Map.Entry<UUID, UltimateState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UltimateState> entry = iterator.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            UltimateState state = entry.getValue();
            // If the caster is no longer online, the entry is dropped without finish, since there
            // is no player to restore.
            if (player == null) {
                iterator.remove();
                continue;
            }

            ServerLevel arenaLevel = event.getServer().getLevel(state.arenaDimension);
            if (arenaLevel == null) {
                finish(player, state);
                iterator.remove();
                continue;
            }

            // A caster who ends up in another dimension is pulled back to the arena centre at
            // floorY + 1 = 65.
            if (!player.serverLevel().dimension().equals(state.arenaDimension)) {
                player.teleportTo(
                        arenaLevel,
                        ARENA_CENTER_X,
                        state.floorY + 1.0D,
                        ARENA_CENTER_Z,
                        player.getYRot(),
                        player.getXRot());
            }
            captureArenaEntrants(arenaLevel, player, state);
            containArenaEntities(arenaLevel, player, state);
            enforceTemporaryInventory(player);
            syncEndDragonFight(player, arenaLevel, state);

            // Example: started at arena time 1000, the fight expires at 4600, unless a targeted
            // dragon is still playing its death (not alive but not yet removed), which holds the
            // ending until the dragon is removed.
            boolean durationExpired = arenaLevel.getGameTime() - state.startedTick >= DURATION_TICKS && !hasDyingEnderDragon(arenaLevel, state);
            if (durationExpired || allTargetsDead(arenaLevel, state)) {
                finish(player, state);
                iterator.remove();
            }
        }

        // The handle and star merge runs on every level each tick, whether or not an ultimate is
        // active.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            mergeHandleAndStar(level);
        }
    }

    /**
     * Finishes each ultimate whose caster is still online, iterating a copy of the key set, then
     * clears the map; offline casters are dropped unrestored.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        for (UUID id : new HashSet<>(ACTIVE.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);
            UltimateState state = ACTIVE.get(id);
            if (player != null && state != null) {
                finish(player, state);
            }
        }
        ACTIVE.clear();
    }

    /**
     * Both maps are static and would otherwise outlive the server instance into the next one
     * started in the same JVM.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        PENDING_HANDLES.clear();
    }

    /**
     * The bounding box inflated by 20 gives a cube for the entity query, and the squared-distance
     * test (≤ 400) trims it to a sphere. The caster, dead entities and fusion-attached players are
     * excluded. Each target's position, rotation and no-gravity flag are stored for the return
     * trip.
     */
    private static void collectTargets(ServerLevel level, ServerPlayer player, UltimateState state) {
        double radius = 20.0D;
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                target -> target != player
                        && target.isAlive()
                        && !isFusionAttachedPlayer(target)
                        && target.distanceToSqr(player) <= radius * radius);
        for (LivingEntity entity : candidates) {
            state.targets.add(entity.getUUID());
            state.targetOrigins.put(entity.getUUID(), new EntityReturnState(
                    entity.position(),
                    entity.getYRot(),
                    entity.getXRot(),
                    entity.isNoGravity()));
        }
    }

    /**
     * Any living entity inside the arena that is not yet a target becomes one. Set.add returns
     * false for existing targets, so their real origin is never overwritten. Newcomers have no
     * known origin, so they are sent back to the caster's original position.
     */
    private static void captureArenaEntrants(ServerLevel level, ServerPlayer owner, UltimateState state) {
        List<LivingEntity> entrants = level.getEntitiesOfClass(
                LivingEntity.class,
                arenaInterior(state),
                target -> target != owner && target.isAlive() && !isFusionAttachedPlayer(target));
        for (LivingEntity entity : entrants) {
            if (state.targets.add(entity.getUUID())) {
                state.targetOrigins.put(entity.getUUID(), new EntityReturnState(
                        state.originalPosition,
                        entity.getYRot(),
                        entity.getXRot(),
                        entity.isNoGravity()));
            }
        }
    }

    /**
     * Only targets present in the arena level are found here; a target in another dimension yields
     * null and is not pulled back.
     */
    private static void containArenaEntities(ServerLevel level, ServerPlayer owner, UltimateState state) {
        if (!arenaInterior(state).contains(owner.position())) {
            teleportToArena(owner, level, state);
        }
        for (UUID id : state.targets) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living
                    && living.isAlive()
                    && !arenaInterior(state).contains(living.position())) {
                teleportToArena(living, level, state);
            }
        }
    }

    /**
     * With the arena constants this gives x and z from -39 to 40 and y from 65 to 92;
     * AABB.contains treats the maximum as exclusive.
     */
    private static AABB arenaInterior(UltimateState state) {
        // 竞技场内部区域，四周各向内收一格。
        return new AABB(
                state.minX + 1.0D,
                state.floorY + 1.0D,
                state.minZ + 1.0D,
                state.minX + ARENA_SIZE - 1.0D,
                state.floorY + ARENA_HEIGHT - 1.0D,
                state.minZ + ARENA_SIZE - 1.0D);
    }

    /**
     * A dragon counts as alive until it is removed, so its death animation keeps the fight going.
     * A target missing from the arena level counts as dead. Any survivor resets the timer. The
     * first all-dead tick only records the time, and the fight ends 20 ticks (one second) later.
     * Example: empty from tick 500 means true at 520.
     */
    private static boolean allTargetsDead(ServerLevel level, UltimateState state) {
        for (UUID id : state.targets) {
            Entity entity = level.getEntity(id);
            if (entity instanceof EnderDragon dragon && !dragon.isRemoved()) {
                state.emptyArenaSinceTick = Long.MIN_VALUE;
                return false;
            }
            if (entity instanceof LivingEntity living && living.isAlive() && !isFusionAttachedPlayer(living)) {
                state.emptyArenaSinceTick = Long.MIN_VALUE;
                return false;
            }
        }

        long gameTime = level.getGameTime();
        if (state.emptyArenaSinceTick == Long.MIN_VALUE) {
            state.emptyArenaSinceTick = gameTime;
            return false;
        }
        return gameTime - state.emptyArenaSinceTick >= 20L;
    }

    /**
     * Does nothing unless the origin level has a dragon fight. Arena dragons are reported to that
     * fight so it tracks them, and a dead dragon is reported as killed exactly once, because
     * resolvedDragonDeaths.add returns true only the first time.
     */
    private static void syncEndDragonFight(ServerPlayer player, ServerLevel arenaLevel, UltimateState state) {
        ServerLevel originLevel = player.getServer().getLevel(state.originDimension);
        EndDragonFight dragonFight = originLevel == null ? null : originLevel.getDragonFight();
        if (dragonFight == null) {
            return;
        }

        for (UUID id : state.targets) {
            Entity entity = arenaLevel.getEntity(id);
            if (entity instanceof EnderDragon dragon) {
                dragonFight.updateDragon(dragon);
                if (!dragon.isAlive() && state.resolvedDragonDeaths.add(id)) {
                    dragonFight.setDragonKilled(dragon);
                }
            }
        }
    }

    private static boolean hasDyingEnderDragon(ServerLevel level, UltimateState state) {
        for (UUID id : state.targets) {
            Entity entity = level.getEntity(id);
            if (entity instanceof EnderDragon dragon && !dragon.isAlive() && !dragon.isRemoved()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFusionAttachedPlayer(LivingEntity entity) {
        return entity instanceof ServerPlayer player && FateBondSkillHandler.isAttached(player);
    }

    /**
     * Called with a player in an arena and the player attached to them. It finds the ultimate
     * whose arena the host is in, then picks a return point: the caster's original position if the
     * host is the caster, otherwise the host's stored target origin. The attached player is sent
     * to that point in the origin dimension. An ultimate with no return point for the host is
     * skipped, but a missing origin level stops the search and returns false.
     */
    static boolean returnAttachedPlayerFromArena(ServerPlayer host, ServerPlayer attached) {
        for (Map.Entry<UUID, UltimateState> entry : ACTIVE.entrySet()) {
            UltimateState state = entry.getValue();
            if (!host.serverLevel().dimension().equals(state.arenaDimension)) {
                continue;
            }

            EntityReturnState returnState;
            if (entry.getKey().equals(host.getUUID())) {
                returnState = new EntityReturnState(
                        state.originalPosition,
                        state.originalYaw,
                        state.originalPitch,
                        false);
            } else {
                returnState = state.targetOrigins.get(host.getUUID());
            }
            if (returnState == null) {
                continue;
            }

            ServerLevel originLevel = host.getServer().getLevel(state.originDimension);
            if (originLevel == null) {
                return false;
            }

            attached.teleportTo(
                    originLevel,
                    returnState.position.x,
                    returnState.position.y,
                    returnState.position.z,
                    returnState.yRot,
                    returnState.xRot);
            attached.setDeltaMovement(Vec3.ZERO);
            attached.hurtMarked = true;
            return true;
        }
        return false;
    }

    /**
     * Players use the level-aware teleportTo, which can cross dimensions. Other entities use
     * changeDimension when they are in another level, and the entity it returns replaces the
     * original. Zeroing velocity and setting hurtMarked sends the stopped motion to clients.
     */
    private static Entity teleportToArena(Entity entity, ServerLevel arenaLevel, UltimateState state) {
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(
                    arenaLevel,
                    ARENA_CENTER_X,
                    state.floorY + 1.0D,
                    ARENA_CENTER_Z,
                    serverPlayer.getYRot(),
                    serverPlayer.getXRot());
            serverPlayer.setDeltaMovement(Vec3.ZERO);
            serverPlayer.hurtMarked = true;
            return serverPlayer;
        }

        Entity moved = entity;
        if (entity.level() != arenaLevel) {
            moved = entity.changeDimension(new DimensionTransition(
                    arenaLevel,
                    new Vec3(ARENA_CENTER_X, state.floorY + 1.0D, ARENA_CENTER_Z),
                    Vec3.ZERO,
                    entity.getYRot(),
                    entity.getXRot(),
                    DimensionTransition.DO_NOTHING));
        } else {
            entity.teleportTo(ARENA_CENTER_X, state.floorY + 1.0D, ARENA_CENTER_Z);
        }
        if (moved != null) {
            moved.setDeltaMovement(Vec3.ZERO);
            moved.hurtMarked = true;
        }
        return moved;
    }

    /**
     * If either dimension is gone, only the caster's own state is restored: no one is teleported
     * and no loot is collected.
     */
    private static void finish(ServerPlayer player, UltimateState state) {
        ServerLevel originLevel = player.getServer().getLevel(state.originDimension);
        ServerLevel arenaLevel = player.getServer().getLevel(state.arenaDimension);
        if (originLevel == null || arenaLevel == null) {
            cancelArenaSkills(player);
            removeUltimateHealthBoost(player);
            restoreInventory(player, state);
            restoreEffects(player, state);
            return;
        }

        cancelArenaSkills(player);
        removeUltimateHealthBoost(player);
        // Loot is gathered from the arena before the caster leaves, while the arena level is
        // certain to be available here.
        List<ItemStack> collectedLoot = collectLoot(arenaLevel, state);
        player.teleportTo(
                originLevel,
                state.originalPosition.x,
                state.originalPosition.y,
                state.originalPosition.z,
                state.originalYaw,
                state.originalPitch);
        // Only living targets that have a stored origin are returned; dead targets and targets
        // outside the arena level are left as they are.
        for (UUID id : state.targets) {
            Entity entity = arenaLevel.getEntity(id);
            EntityReturnState origin = state.targetOrigins.get(id);
            if (entity instanceof LivingEntity living && living.isAlive() && origin != null) {
                living.setNoGravity(origin.noGravity);
                if (living instanceof ServerPlayer targetPlayer) {
                    targetPlayer.teleportTo(
                            originLevel,
                            origin.position.x,
                            origin.position.y,
                            origin.position.z,
                            origin.yRot,
                            origin.xRot);
                } else if (living.level() != originLevel) {
                    living.changeDimension(new DimensionTransition(
                            originLevel,
                            origin.position,
                            Vec3.ZERO,
                            origin.yRot,
                            origin.xRot,
                            DimensionTransition.DO_NOTHING));
                } else {
                    living.teleportTo(origin.position.x, origin.position.y, origin.position.z);
                    living.setYRot(origin.yRot);
                    living.setXRot(origin.xRot);
                }
            }
        }

        // Restoring first matters: consumeJudgmentAfterUltimate must take a Judgment from the real
        // inventory rather than the temporary sword, and loot must be added after the clear or it
        // would be wiped.
        restoreInventory(player, state);
        consumeJudgmentAfterUltimate(player);
        giveCollectedLoot(player, collectedLoot);
        restoreEffects(player, state);
        originLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 15.0D, player.getZ(), 40, 0.5D, 0.4D, 0.5D, 0.04D);
        // The broken handle spawns 15 blocks above the caster, falls slowly, and cannot be picked
        // up for 40 ticks (two seconds).
        ItemEntity handle = new ItemEntity(originLevel, player.getX(), player.getY() + 15.0D, player.getZ(), new ItemStack(ModItems.BROKEN_JUDGMENT.get()));
        handle.setDeltaMovement(0.0D, -0.08D, 0.0D);
        handle.setPickUpDelay(40);
        originLevel.addFreshEntity(handle);
        originLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(), 120, 1.0D, 1.0D, 1.0D, 0.3D);
        showTitle(player, false);
    }

    /**
     * Each compound |= still calls its right-hand side, so all four handlers are always cancelled,
     * and clients are notified once if any of them had something running.
     */
    private static void cancelArenaSkills(ServerPlayer player) {
        boolean canceled = JudgmentSkillHandler.cancelForCaster(player);
        canceled |= JudgmentImpactSkillHandler.cancel(player);
        canceled |= JudgmentLifeArbitrationHandler.cancel(player);
        canceled |= JudgmentCastLockHandler.cancel(player);
        if (canceled) {
            ModNetworking.broadcastSkillCancellation(player);
        }
    }

    /**
     * Uses the full arena bounds rather than the interior (x and z from -40 to 41, y from 64 to
     * 93). Every item entity inside is discarded, and copies are kept of everything except
     * empowered swords.
     */
    private static List<ItemStack> collectLoot(ServerLevel level, UltimateState state) {
        List<ItemStack> collectedLoot = new ArrayList<>();
        AABB box = new AABB(state.minX, state.floorY, state.minZ, state.minX + ARENA_SIZE, state.floorY + ARENA_HEIGHT, state.minZ + ARENA_SIZE);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            // A dropped arena sword is the temporary one, not loot
            if (!JudgmentSwordItem.isUltimateEmpowered(item.getItem())) {
                collectedLoot.add(item.getItem().copy());
            }
            item.discard();
        }
        return collectedLoot;
    }

    /**
     * A stack the inventory cannot take is dropped at the player's position instead of being lost.
     */
    private static void giveCollectedLoot(ServerPlayer player, List<ItemStack> collectedLoot) {
        for (ItemStack stack : collectedLoot) {
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Stacks are deep-copied so later changes to the live inventory cannot alter the snapshot;
     * carried is the stack held on the cursor.
     */
    private static void saveInventory(ServerPlayer player, UltimateState state) {
        state.items = copyList(player.getInventory().items);
        state.armor = copyList(player.getInventory().armor);
        state.offhand = copyList(player.getInventory().offhand);
        state.carried = player.containerMenu.getCarried().copy();
    }

    /**
     * Armor is cleared only here at activation; enforceTemporaryInventory leaves the armor slots
     * alone afterwards.
     */
    private static void prepareTemporaryInventory(ServerPlayer player) {
        clearList(player.getInventory().items);
        clearList(player.getInventory().armor);
        clearList(player.getInventory().offhand);
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.getInventory().items.set(0, createArenaJudgment(player));
        player.getInventory().selected = 0;
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Runs every tick. Anything picked up into slots 1 onward, the offhand or the cursor is
     * deleted, so arena drops survive only if they stay on the ground for collectLoot. A missing
     * or replaced slot-0 item is recreated as a fresh empowered sword.
     */
    private static void enforceTemporaryInventory(ServerPlayer player) {
        for (int index = 1; index < player.getInventory().items.size(); index++) {
            player.getInventory().items.set(index, ItemStack.EMPTY);
        }
        clearList(player.getInventory().offhand);
        player.containerMenu.setCarried(ItemStack.EMPTY);

        ItemStack judgment = player.getInventory().items.getFirst();
        if (!judgment.is(ModItems.JUDGMENT.get())) {
            judgment = createArenaJudgment(player);
            player.getInventory().items.set(0, judgment);
        } else {
            JudgmentSwordItem.setUltimateEmpowered(judgment, true);
            enchantArenaJudgment(player, judgment);
        }
        player.getInventory().selected = 0;
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    private static ItemStack createArenaJudgment(ServerPlayer player) {
        ItemStack judgment = new ItemStack(ModItems.JUDGMENT.get());
        JudgmentSwordItem.setUltimateEmpowered(judgment, true);
        enchantArenaJudgment(player, judgment);
        return judgment;
    }

    /**
     * The enchantment lookups throw if the registry entry is absent; level 1 is added only when
     * the sword has none.
     */
    private static void enchantArenaJudgment(ServerPlayer player, ItemStack judgment) {
        Holder<Enchantment> enchantment = player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ModEnchantments.SWORD_BONE_MARTYR_SKY);
        if (judgment.getEnchantmentLevel(enchantment) == 0) {
            judgment.enchant(enchantment, 1);
        }
    }

    /**
     * The old modifier is removed first because adding a modifier whose id is already present
     * throws. The player is then healed to the new maximum, e.g. 20 becomes 40 with no other
     * modifiers.
     */
    private static void applyUltimateHealthBoost(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.removeModifier(ULTIMATE_HEALTH_BOOST_ID);
            maxHealth.addTransientModifier(ULTIMATE_HEALTH_BOOST);
        }
        player.setHealth(player.getMaxHealth());
    }

    /**
     * Clamps health to the lowered maximum, e.g. 35 of 40 becomes 20 of 20.
     */
    private static void removeUltimateHealthBoost(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.removeModifier(ULTIMATE_HEALTH_BOOST_ID);
        }
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    /**
     * Slots are cleared first and then refilled; copyInto stops at the shorter list, and the
     * default empty snapshot restores nothing.
     */
    private static void restoreInventory(ServerPlayer player, UltimateState state) {
        clearList(player.getInventory().items);
        clearList(player.getInventory().armor);
        clearList(player.getInventory().offhand);
        copyInto(player.getInventory().items, state.items);
        copyInto(player.getInventory().armor, state.armor);
        copyInto(player.getInventory().offhand, state.offhand);
        player.containerMenu.setCarried(state.carried.copy());
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Removes exactly one Judgment: the first stack in the main inventory, or else in the offhand.
     * Armor slots are not searched.
     */
    private static void consumeJudgmentAfterUltimate(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.is(ModItems.JUDGMENT.get())) {
                stack.shrink(1);
                if (stack.isEmpty()) {
                    player.getInventory().items.set(i, ItemStack.EMPTY);
                }
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                return;
            }
        }
        for (int i = 0; i < player.getInventory().offhand.size(); i++) {
            ItemStack stack = player.getInventory().offhand.get(i);
            if (stack.is(ModItems.JUDGMENT.get())) {
                stack.shrink(1);
                if (stack.isEmpty()) {
                    player.getInventory().offhand.set(i, ItemStack.EMPTY);
                }
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                return;
            }
        }
    }

    /**
     * Copies the instances so the saved remaining duration is frozen at activation; restoring
     * brings the effects back with that time left.
     */
    private static void saveEffects(ServerPlayer player, UltimateState state) {
        MobEffectInstance night = player.getEffect(MobEffects.NIGHT_VISION);
        MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
        state.previousNightVision = night == null ? null : new MobEffectInstance(night);
        state.previousSpeed = speed == null ? null : new MobEffectInstance(speed);
    }

    /**
     * Removes the arena buffs before re-adding the snapshots, so an effect that was absent at
     * activation stays absent.
     */
    private static void restoreEffects(ServerPlayer player, UltimateState state) {
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        if (state.previousNightVision != null) {
            player.addEffect(state.previousNightVision);
        }
        if (state.previousSpeed != null) {
            player.addEffect(state.previousSpeed);
        }
    }

    /**
     * Drops tracked UUIDs whose entity is gone, dead or no longer a broken judgment. A live handle
     * within 1.5 blocks of a nether star item consumes one of each and spawns a restricted
     * judgment. A handle stack with more than one item stays tracked and can merge again on a
     * later tick. The position reads after discard still use the entity's last coordinates.
     */
    private static void mergeHandleAndStar(ServerLevel level) {
        Set<UUID> handles = PENDING_HANDLES.get(level.dimension());
        if (handles == null || handles.isEmpty()) {
            return;
        }
        Iterator<UUID> iterator = handles.iterator();
        while (iterator.hasNext()) {
            Entity entity = level.getEntity(iterator.next());
            if (!(entity instanceof ItemEntity handle)
                    || !handle.isAlive()
                    || !handle.getItem().is(ModItems.BROKEN_JUDGMENT.get())) {
                iterator.remove();
                continue;
            }
            ItemEntity star = level.getEntitiesOfClass(ItemEntity.class, handle.getBoundingBox().inflate(1.5D),
                            item -> item.getItem().is(Items.NETHER_STAR))
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (star == null) {
                continue;
            }
            handle.getItem().shrink(1);
            star.getItem().shrink(1);
            if (star.getItem().isEmpty()) {
                star.discard();
            }
            if (handle.getItem().isEmpty()) {
                handle.discard();
                iterator.remove();
            }
            level.sendParticles(ParticleTypes.EXPLOSION, handle.getX(), handle.getY(), handle.getZ(), 12, 0.4D, 0.4D, 0.4D, 0.1D);
            level.sendParticles(ParticleTypes.SOUL, handle.getX(), handle.getY(), handle.getZ(), 40, 0.5D, 0.5D, 0.5D, 0.08D);
            level.addFreshEntity(new ItemEntity(level, handle.getX(), handle.getY(), handle.getZ(), new ItemStack(ModItems.RESTRICTED_JUDGMENT.get())));
        }
        if (handles.isEmpty()) {
            PENDING_HANDLES.remove(level.dimension());
        }
    }

    /**
     * Titles fade in for 5 ticks, stay for 40 and fade out over 10. The opening title alternates
     * red and gold per character.
     */
    private static void showTitle(ServerPlayer player, boolean opening) {
        Component title = opening
                ? Component.literal("制").withStyle(ChatFormatting.RED)
                .append(Component.literal("裁").withStyle(ChatFormatting.GOLD))
                .append(Component.literal("之").withStyle(ChatFormatting.RED))
                .append(Component.literal("时").withStyle(ChatFormatting.GOLD))
                : Component.literal("罪罚落幕").withStyle(ChatFormatting.RED);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    private static List<ItemStack> copyList(List<ItemStack> source) {
        List<ItemStack> result = new ArrayList<>(source.size());
        for (ItemStack stack : source) {
            result.add(stack.copy());
        }
        return result;
    }

    /**
     * Replaces entries in place so the list keeps its fixed slot count.
     */
    private static void clearList(List<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, ItemStack.EMPTY);
        }
    }

    private static void copyInto(List<ItemStack> target, List<ItemStack> source) {
        for (int i = 0; i < target.size() && i < source.size(); i++) {
            target.set(i, source.get(i).copy());
        }
    }

    /**
     * Per-ultimate state, created by activate and consumed by finish; minX, floorY and minZ copy
     * the arena constants.
     */
    private static final class UltimateState {
        private final ResourceKey<Level> originDimension;
        private final ResourceKey<Level> arenaDimension;
        private final long startedTick;
        private final Vec3 originalPosition;
        private final float originalYaw;
        private final float originalPitch;
        private final int minX;
        private final int floorY;
        private final int minZ;
        /**
         * Holds every UUID ever judged in this ultimate: the initial targets plus arena entrants.
         */
        private final Set<UUID> targets = new HashSet<>();
        private final Map<UUID, EntityReturnState> targetOrigins = new HashMap<>();
        /**
         * Dragons already reported as killed, so setDragonKilled fires once per dragon.
         */
        private final Set<UUID> resolvedDragonDeaths = new HashSet<>();
        /**
         * Long.MIN_VALUE means the arena is not currently empty of live targets; otherwise it
         * holds the arena time the emptiness began.
         */
        private long emptyArenaSinceTick = Long.MIN_VALUE;
        /**
         * Defaults to empty until saveInventory fills them in, so an early restore copies nothing.
         */
        private List<ItemStack> items = List.of();
        private List<ItemStack> armor = List.of();
        private List<ItemStack> offhand = List.of();
        private ItemStack carried = ItemStack.EMPTY;
        private MobEffectInstance previousNightVision;
        private MobEffectInstance previousSpeed;

        private UltimateState(
                ResourceKey<Level> originDimension,
                ResourceKey<Level> arenaDimension,
                long startedTick,
                Vec3 originalPosition,
                float originalYaw,
                float originalPitch,
                int minX,
                int floorY,
                int minZ) {
            this.originDimension = originDimension;
            this.arenaDimension = arenaDimension;
            this.startedTick = startedTick;
            this.originalPosition = originalPosition;
            this.originalYaw = originalYaw;
            this.originalPitch = originalPitch;
            this.minX = minX;
            this.floorY = floorY;
            this.minZ = minZ;
        }
    }

    /**
     * Return point for a target: where and how it faced, and its no-gravity flag to reinstate on
     * return.
     */
    private record EntityReturnState(Vec3 position, float yRot, float xRot, boolean noGravity) {
    }
}
