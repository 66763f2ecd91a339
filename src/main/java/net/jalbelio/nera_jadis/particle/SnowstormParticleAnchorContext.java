/*
 * Holds one anchor per thread (entity ID, position, yaw, pitch), set by begin, read by current and
 * removed by clear, plus rotation helpers that move vectors between anchor-local axes and world
 * axes.
 */
package net.jalbelio.nera_jadis.particle;

import net.minecraft.world.phys.Vec3;

public final class SnowstormParticleAnchorContext {
    private static final ThreadLocal<Anchor> CURRENT = new ThreadLocal<>();

    private SnowstormParticleAnchorContext() {
    }

    public static void begin(int entityId, Vec3 position, float yaw, float pitch) {
        CURRENT.set(new Anchor(entityId, position, yaw, pitch));
    }

    /**
     * Returns null on a thread where begin has not run or clear has run since.
     */
    public static Anchor current() {
        return CURRENT.get();
    }

    public static void clear() {
        CURRENT.remove();
    }

    /**
     * Turns about X by minus pitch, then about Y by yaw, with both angles in degrees; worldToLocal
     * applies the inverse turns in reverse order, so passing a vector through both gives it back.
     */
    public static Vec3 localToWorld(Vec3 local, float yaw, float pitch) {
        return local.xRot((float) Math.toRadians(-pitch)).yRot((float) Math.toRadians(yaw));
    }

    public static Vec3 worldToLocal(Vec3 world, float yaw, float pitch) {
        return world.yRot((float) Math.toRadians(-yaw)).xRot((float) Math.toRadians(pitch));
    }

    public record Anchor(int entityId, Vec3 position, float yaw, float pitch) {
    }
}
