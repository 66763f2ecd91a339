/*
 * A short-lived GeckoLib entity without physics that sits just in front of a living owner's eyes
 * and points along the owner's look direction. configure stores the owner's id in synced data and
 * sets the first pose. Each tick, on both client and server, the owner is looked up by that id and
 * the entity is re-posed while it is younger than FOLLOW_UNTIL_TICK, so the ray tracks the owner
 * and then freezes in place. The server plays the release sound at RELEASE_TICK and removes the
 * entity at LIFETIME_TICKS.
 */
package net.jalbelio.nera_jadis.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;
import net.jalbelio.nera_jadis.registry.ModSounds;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class TimeDeprivationRayEntity extends Entity implements GeoEntity {
    public static final int RELEASE_TICK = 18;
    public static final int FOLLOW_UNTIL_TICK = 19;
    public static final int HIT_ENABLE_TICK = 19;
    public static final int LIFETIME_TICKS = 38;
    public static final double FORWARD_OFFSET = 1.0D;
    public static final double PIVOT_Y = 1.265625D;
    public static final double PIVOT_Z = -0.8125D;

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(TimeDeprivationRayEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation ANIMATION = RawAnimation.begin()
            .then("animation.model.generate", Animation.LoopType.HOLD_ON_LAST_FRAME);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    private Vec3 beamDirection = Vec3.ZERO;

    public TimeDeprivationRayEntity(EntityType<? extends TimeDeprivationRayEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public TimeDeprivationRayEntity(Level level) {
        this(ModEntityTypes.TIME_DEPRIVATION_RAY.get(), level);
    }

    /**
     * Must run before the entity is added to the level, so that its first synced position and
     * owner id are already correct.
     */
    public void configure(LivingEntity owner) {
        this.entityData.set(OWNER_ID, owner.getId());
        this.updatePose(owner);
    }

    public int getOwnerId() {
        return this.entityData.get(OWNER_ID);
    }

    public Vec3 getBeamDirection() {
        // beamDirection is only set by updatePose, so an instance that has never been posed
        // rebuilds the direction from its angles. For example, a beam along +z stores yRot -180
        // and pitch 0, and the fallback asks for rotation 360, which is +z again.
        return this.beamDirection.lengthSqr() < 1.0E-8D
                // updatePose stores the yaw turned half round and the pitch upwards
                ? Vec3.directionFromRotation(-this.getXRot(), 180.0F - this.getYRot()).normalize()
                : this.beamDirection;
    }

    private void updatePose(Entity owner) {
        Vec3 direction = owner.getLookAngle();
        // A zero look vector cannot be normalized, so the owner's own rotation angles are used
        // instead.
        if (direction.lengthSqr() < 1.0E-8D) {
            direction = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }
        // Normalizing makes FORWARD_OFFSET a distance in blocks, whatever length the look vector
        // had.
        direction = direction.normalize();
        this.beamDirection = direction;

        Vec3 eyePosition = owner.getEyePosition();
        this.setPos(eyePosition.add(direction.scale(FORWARD_OFFSET)));

        // Rotation is derived from the look vector so the model faces along the beam
        double horizontalDistance = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float yRot = (float) Math.toDegrees(Math.atan2(-direction.x, -direction.z));
        float xRot = (float) Math.toDegrees(Math.atan2(direction.y, horizontalDistance));
        this.setYRot(yRot);
        this.setXRot(xRot);
        // Setting the previous-tick angles to the same values stops the renderer from blending
        // from an old heading to the new one.
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    @Override
    public void tick() {
        super.tick();
        // Any motion is cleared every tick, so the entity stays exactly where updatePose placed
        // it.
        this.setDeltaMovement(Vec3.ZERO);

        Entity owner = this.level().getEntity(this.getOwnerId());
        // Following stops from tick 19 on, and also stops while the owner is dead or cannot be
        // found, for example when the id is -1. The ray then keeps its last pose.
        if (owner != null && owner.isAlive() && this.tickCount < FOLLOW_UNTIL_TICK) {
            this.updatePose(owner);
        }

        // Only the server plays the sound. A null player means every nearby listener hears it.
        if (!this.level().isClientSide && this.tickCount == RELEASE_TICK) {
            this.level().playSound(null, this.blockPosition(), ModSounds.TIME_RAY_RELEASE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        // Removal happens only on the server and reaches clients from there. The >= test still
        // removes the entity if the exact tick is skipped.
        if (!this.level().isClientSide && this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 marks "no owner" until configure runs.
        builder.define(OWNER_ID, -1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        // A saved entity id names another entity after a reload: the ray follows no one
        this.entityData.set(OWNER_ID, -1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        compound.putInt("OwnerId", this.getOwnerId());
    }

    @Override
    public boolean isPickable() {
        // Not a target for crosshair picking or attacks.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The entity renders up to 256 blocks away, which is compared as a squared distance.
        return distanceSqr < 256.0D * 256.0D;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "time_deprivation_ray", 0, state -> state.setAndContinue(ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
