/*
 * Shows a slash that flies along a path set by its caller and then plays a dissolve sequence of
 * texture frames. Frame 0 means in flight. beginDissolve sets frame 1, and the server tick then
 * advances one frame per tick up to frame 14, after which the entity is discarded. A slash that
 * never dissolves is discarded once it has lived more than 40 ticks. Frame and roll are synced for
 * clients, and on the client tick only clears velocity.
 */
package net.jalbelio.nera_jadis.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ChantingDemonSlashEntity extends Entity implements GeoEntity {
    private static final EntityDataAccessor<Integer> FRAME =
            SynchedEntityData.defineId(ChantingDemonSlashEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SLASH_ROLL =
            SynchedEntityData.defineId(ChantingDemonSlashEntity.class, EntityDataSerializers.FLOAT);

    /**
     * FRAME_TICKS is how many ticks each dissolve frame lasts. LAST_VISIBLE_FRAME is the highest
     * frame stored before discard.
     */
    private static final int FRAME_TICKS = 1;
    private static final int LAST_VISIBLE_FRAME = 14;
    private static final int MAX_FLIGHT_TICKS = 40;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side state. dissolving is not saved directly but is rebuilt from the frame on load.
     * frameTicks counts ticks within the current frame.
     */
    private boolean dissolving;
    private int frameTicks;

    public ChantingDemonSlashEntity(EntityType<? extends ChantingDemonSlashEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public ChantingDemonSlashEntity(Level level) {
        this(ModEntityTypes.CHANTING_DEMON_SLASH.get(), level);
    }

    /**
     * Yaw is atan2(x, z) and pitch is the angle above horizontal, in degrees: (0, 0, 1) gives yaw
     * 0, and (1, 0, 0) gives yaw 90. Roll has no entity field, so it reaches clients only through
     * synced data.
     */
    public void setSlashRotation(Vec3 direction, float rollDegrees) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        this.setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(direction.y, horizontal)));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.entityData.set(SLASH_ROLL, rollDegrees);
    }

    /**
     * Velocity is set to the step just taken, and tick clears it again after super.tick.
     */
    public void moveAlongFlight(Vec3 nextPosition) {
        this.setDeltaMovement(nextPosition.subtract(this.position()));
        this.setPos(nextPosition);
    }

    /**
     * Ignored on the client and on repeat calls, so a second call does not restart the sequence.
     */
    public void beginDissolve() {
        if (this.level().isClientSide() || this.dissolving) {
            return;
        }
        this.dissolving = true;
        this.frameTicks = 0;
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(FRAME, 1);
    }

    public int getTextureFrame() {
        return this.entityData.get(FRAME);
    }

    public float getSlashRoll() {
        return this.entityData.get(SLASH_ROLL);
    }

    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);
        if (this.level().isClientSide()) {
            return;
        }

        if (!this.dissolving) {
            // With no dissolve started, the slash is discarded on its 41st tick of life.
            if (this.tickCount > MAX_FLIGHT_TICKS) {
                this.discard();
            }
            return;
        }

        this.frameTicks++;
        if (this.frameTicks < FRAME_TICKS) {
            return;
        }
        this.frameTicks = 0;

        // Trace: beginDissolve stores 1, the next 13 ticks store 2 through 14, and the tick after
        // that computes 15 and discards.
        int nextFrame = this.entityData.get(FRAME) + 1;
        if (nextFrame > LAST_VISIBLE_FRAME) {
            this.discard();
        } else {
            this.entityData.set(FRAME, nextFrame);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FRAME, 0);
        builder.define(SLASH_ROLL, 0.0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        int frame = tag.getInt("TextureFrame");
        this.entityData.set(FRAME, frame);
        this.entityData.set(SLASH_ROLL, tag.getFloat("SlashRoll"));
        // Any nonzero saved frame means the slash was dissolving, so loading resumes the sequence
        // from that frame.
        this.dissolving = frame > 0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TextureFrame", this.entityData.get(FRAME));
        tag.putFloat("SlashRoll", this.entityData.get(SLASH_ROLL));
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 16384.0; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers; the texture frame comes from synced data.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
