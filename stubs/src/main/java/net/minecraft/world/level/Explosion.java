// Stand-in for net.minecraft.world.level.Explosion: finds the blocks and entities in a blast, then breaks and hurts them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hitEntities = new ArrayList<>();

    /**
     * The fire flag is ignored here, whereas the game's explosion sets blocks alight when it is
     * true.
     */
    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
            double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : getDefaultDamageSource(level, source);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.interaction = interaction;
    }

    /** An explosion damage source caused by the entity (or by nothing). */
    public static DamageSource getDefaultDamageSource(Level level, Entity source) {
        return level.damageSources().explosion(source, source);
    }

    /**
     * Collects what the blast reaches: blocks within the radius that the calculator lets break (none when the
     * interaction is NONE), and entities within twice the radius that it lets be damaged.
     */
    public void explode() {
        toBlow.clear();
        hitEntities.clear();
        if (interaction != Level.ExplosionInteraction.NONE) {
            int reach = (int) Math.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            // Blocks are chosen by distance alone, without the rays and blast resistance the game
            // uses to shield blocks that lie behind others.
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reach; dy <= reach; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        if (pos.getCenter().distanceToSqr(x, y, z) > radius * radius) {
                            continue;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (damageCalculator.shouldBlockExplode(this, level, pos, state, radius)) {
                            toBlow.add(pos);
                        }
                    }
                }
            }
        }
        double reach = radius * 2.0D;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area, entity -> entity != source)) {
            if (entity.distanceToSqr(x, y, z) <= reach * reach && damageCalculator.shouldDamageEntity(this, entity)) {
                hitEntities.add(entity);
            }
        }
    }

    /** Breaks the collected blocks and hurts and pushes the collected entities, more the closer they are. */
    public void finalizeExplosion() {
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        double reach = radius * 2.0D;
        for (Entity entity : hitEntities) {
            double distance = Math.sqrt(entity.distanceToSqr(x, y, z));
            double impact = Math.max(0.0D, 1.0D - distance / reach);
            if (impact <= 0.0D) {
                continue;
            }
            // Unlike the game, this stub does not weight impact by how much of the entity the
            // blast can reach, and it uses a simpler damage formula.
            entity.hurt(damageSource, (float) (impact * reach * 4.0D + 1.0D));
            Vec3 away = entity.position().subtract(center()).normalize();
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(impact)));
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public List<Entity> getHitEntities() {
        return hitEntities;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }
}
