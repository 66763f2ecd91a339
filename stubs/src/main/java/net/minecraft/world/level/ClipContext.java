// Stand-in for net.minecraft.world.level.ClipContext: a ray from one point to another and what blocks/fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block getBlock() {
        return block;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Which blocks stop the ray: those with collision (COLLIDER) or any non-air block (OUTLINE). */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Whether fluids stop the ray (the stand-in level has no fluids). */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
