// Stand-in for net.minecraft.world.entity.EntityType: a kind of entity, with its id, size and factory.
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).build("minecraft:lightning_bolt");
    public static final EntityType<ItemEntity> ITEM =
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("minecraft:item");
    public static final EntityType<Zombie> ZOMBIE =
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("minecraft:zombie");
    public static final EntityType<EnderDragon> ENDER_DRAGON =
            Builder.<EnderDragon>of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F).fireImmune()
                    .build("minecraft:ender_dragon");
    /** Players are made by the server from a profile, never by this type's factory. */
    public static final EntityType<Player> PLAYER =
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).build("minecraft:player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String id;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            int clientTrackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    /** Makes a new entity of this type in the level (not yet added to it), or null for types not made this way. */
    public T create(Level level) {
        // No feature-flag check here; the game returns null for a type not enabled in the level.
        return this.factory.create(this, level);
    }

    /** The id given to build(), like "nera_jadis:hellfire_ball". */
    public String getId() {
        // The id is a plain string held by the type, where the game reads a type's id from the
        // entity type registry.
        return this.id;
    }

    public String toShortString() {
        int colon = this.id.indexOf(':');
        return colon < 0 ? this.id : this.id.substring(colon + 1);
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    /** Tracking range in chunks. */
    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    public int updateInterval() {
        return this.updateInterval;
    }

    @Override
    public String toString() {
        return this.id;
    }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Collects the settings of a type, then builds it. */
    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.fireImmune,
                    this.clientTrackingRange, this.updateInterval, id);
        }
    }
}
