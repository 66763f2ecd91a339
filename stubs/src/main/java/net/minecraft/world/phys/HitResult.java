// Stand-in for net.minecraft.world.phys.HitResult: where a ray ended and what it hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    /** What was hit. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
