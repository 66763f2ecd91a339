// Stand-in for net.minecraft.client.Camera: the eye position and facing, kept as a Vec3 and an org.joml rotation.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;

    /** Places the camera at the entity's eyes, facing where it looks. */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        setPosition(entity.getEyePosition());
        setRotation(entity.getYRot(), entity.getXRot());
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /**
     * Faces yaw/pitch in degrees (yaw 0 looks to +Z, positive pitch looks down). The rotation maps the camera's
     * local -Z (forward) onto that look direction.
     */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0F);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Entity getEntity() {
        return entity;
    }
}
