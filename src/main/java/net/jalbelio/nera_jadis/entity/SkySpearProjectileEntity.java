/*
 * Moves only where outside code places it. The constructors turn off physics and gravity, and tick
 * clears any velocity each tick. moveAlongFlight sets the next position and turns the entity to
 * face along the step. It cannot be picked or pushed, keeps no synced or saved data, and is drawn
 * only within a fixed range.
 */
package net.jalbelio.nera_jadis.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;

/**
 * The thrown Sky Spear; SkySpearSecondSkillHandler flies it out and back with moveAlongFlight.
 */
public final class SkySpearProjectileEntity extends Entity {
    /**
     * Kept squared (128 blocks) so it compares directly with the squared distance the renderer
     * passes in, with no square root.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 128.0 * 128.0;

    public SkySpearProjectileEntity(EntityType<? extends SkySpearProjectileEntity> entityType, Level level) {
        super(entityType, level);
        // With noPhysics set, the entity skips block collision, so a flight path through terrain
        // is not blocked.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public SkySpearProjectileEntity(Level level) {
        this(ModEntityTypes.SKY_SPEAR_PROJECTILE.get(), level);
    }

    /**
     * Moves to the next point of the flight, facing the direction of travel.
     */
    public void moveAlongFlight(Vec3 nextPosition) {
        Vec3 direction = nextPosition.subtract(this.position());
        // A step shorter than 1e-4 blocks has no usable direction (atan2(0, 0) would give 0 and
        // snap the facing), so the last rotation is kept and only the position changes.
        if (direction.lengthSqr() > 1.0E-8) {
            double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
            // For a step of (1, 0, 0) this gives atan2(1, 0) = 90 degrees; for (0, 1, 1) the pitch
            // below is atan2(1, 1) = 45 degrees.
            float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
            float pitch = (float) Math.toDegrees(Math.atan2(direction.y, horizontal));
            this.setYRot(yaw);
            this.setXRot(pitch);
            // Setting the previous-tick rotations to the same values keeps the rendered rotation
            // from sweeping between the old and new heading.
            this.yRotO = yaw;
            this.xRotO = pitch;
        }
        this.setPos(nextPosition);
    }

    @Override
    public void tick() {
        super.tick();
        // Clearing the velocity means only moveAlongFlight changes the position.
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < MAX_RENDER_DISTANCE_SQR;
    }
}
