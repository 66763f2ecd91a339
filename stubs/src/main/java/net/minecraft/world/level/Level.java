// Stand-in for net.minecraft.world.level.Level: one dimension's entities, block states, time and effect log.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    /** Below this height the overworld is solid stone. */
    public static final int OVERWORLD_FLOOR_Y = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources = new DamageSources();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<String> effectLog = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level; null unless it is a server level. */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * Fixed for every dimension in this stub. In Minecraft the height range comes from the
     * dimension type, so the End gives 0 to 256.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    // ---- entities ----

    /**
     * Ticks one entity: EntityTickEvent.Pre first (a cancelled one skips the tick), players get
     * PlayerTickEvent.Pre/Post around it, then EntityTickEvent.Post.
     */
    public void tickNonPassenger(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            return;
        }
        if (entity instanceof Player player) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        }
        entity.tick();
        if (entity instanceof Player player) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    /** Adds the entity to this level unless an EntityJoinLevelEvent listener cancels it; gives whether it was added. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level's entity list (another dimension, a player leaving): EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entitiesById.remove(entity.getId(), entity)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity));
        }
    }

    /** The entity with this id, if it is in this level and not removed. */
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** The entity with this UUID, if it is in this level and not removed. */
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entitiesById.values()) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** A snapshot of all entities in the level (removed ones included until they are taken out). */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    /** Drops removed entities from the entity list. */
    public void clearRemovedEntities() {
        entitiesById.values().removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    // ---- blocks ----

    /** The block state set at the position; unset positions are stone below y 64 in the overworld, else air. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        if (state != null) {
            return state;
        }
        if (dimension.equals(OVERWORLD) && pos.getY() < OVERWORLD_FLOOR_Y) {
            return Blocks.STONE.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** Stores the state (making its block entity when the block has one); flags are accepted but not used. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        // Unlike Minecraft, setting the state already there still returns true and rebuilds the
        // block entity.
        blockStates.put(pos, state);
        // The old block entity goes even when the block stays the same. Minecraft keeps it and
        // only updates its state, so its data survives.
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block entity in the level (the host prints them). */
    public java.util.Collection<BlockEntity> getBlockEntities() {
        return java.util.Collections.unmodifiableCollection(blockEntities.values());
    }

    /** Whether no block with collision overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        int minX = (int) Math.floor(box.minX);
        int minY = (int) Math.floor(box.minY);
        int minZ = (int) Math.floor(box.minZ);
        int maxX = (int) Math.ceil(box.maxX);
        int maxY = (int) Math.ceil(box.maxY);
        int maxZ = (int) Math.ceil(box.maxZ);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.moveBounds(x, y, z).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks the ray block by block from its start and stops at the first block that blocks it (one with collision for
     * COLLIDER, any non-air block for OUTLINE); a miss ends at the ray's end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0D;
        Direction face = Direction.getNearest((float) -delta.x, (float) -delta.y, (float) -delta.z);
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(x, y, z);
            if (blocksRay(context, pos)) {
                // The hit point is where the ray enters the block's cell, even for shapes smaller
                // than a full block. Minecraft clips against the shape itself.
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, t == 0.0D);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest((float) delta.x, (float) delta.y, (float) delta.z),
                BlockPos.containing(to));
    }

    private boolean blocksRay(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        return context.getBlock() == ClipContext.Block.OUTLINE || !state.getCollisionShape(this, pos).isEmpty();
    }

    // ---- explosions ----

    /**
     * Makes an explosion: collects what it reaches, posts ExplosionEvent.Detonate (listeners may change the lists),
     * then breaks the blocks and hurts the entities. Logged like the other effects.
     */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, interaction);
        if (!isClientSide) {
            explosion.explode();
            NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, explosion.getToBlow(),
                    explosion.getHitEntities()));
            explosion.finalizeExplosion();
        }
        logEffect(String.format(Locale.ROOT, "explosion radius %.1f at %.2f %.2f %.2f (%d blocks, %d entities)",
                radius, x, y, z, explosion.getToBlow().size(), explosion.getHitEntities().size()));
        return explosion;
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    // ---- sounds and particles (kept in the effect log) ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // The except player is ignored here. A Minecraft server sends the sound to everyone but
        // that player.
        logEffect(String.format(Locale.ROOT, "sound %s (%s) at %.2f %.2f %.2f volume %.2f pitch %.2f",
                sound.getLocation(), source.name().toLowerCase(Locale.ROOT), x, y, z, volume, pitch));
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(Player except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume,
            float pitch) {
        playSound(except, pos, sound.value(), source, volume, pitch);
    }

    /** A single particle with the given velocity (client levels show it; others just log it). */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        logEffect(String.format(Locale.ROOT, "particle %s at %.2f %.2f %.2f", particle.getType(), x, y, z));
    }

    /** Adds a line to the effect log (sounds, particles, explosions). */
    public void logEffect(String line) {
        effectLog.add("[" + gameTime + "] " + line);
    }

    /** How an explosion treats blocks (NONE leaves them). */
    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
