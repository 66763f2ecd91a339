/*
 * A stationary GeckoLib magic circle that passes through three phases kept in synced data:
 * triggering, sustaining and disappearing. The server moves TRIGGERING to SUSTAINING once the
 * entity is 23 ticks old. Sustaining has no end of its own, so the circle lasts until
 * startDisappearing is called; it is then discarded 23 ticks later. setPhase records the tick of
 * each change so that phaseTicks can measure time spent in the current phase. The animation
 * controller chooses its clip from the phase, so clients follow phase changes through the synced
 * data.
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
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class TimeDomainMagicCircleEntity extends Entity implements GeoEntity {
    public static final int TRIGGERING = 0;
    public static final int SUSTAINING = 1;
    public static final int DISAPPEARING = 2;
    public static final int TRIGGER_DURATION_TICKS = 23;
    public static final int DISAPPEAR_DURATION_TICKS = 23;

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(TimeDomainMagicCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CASTER_ENTITY_ID =
            SynchedEntityData.defineId(TimeDomainMagicCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE_START_TICK =
            SynchedEntityData.defineId(TimeDomainMagicCircleEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation TRIGGER_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.model.触发");
    private static final RawAnimation SUSTAIN_ANIMATION = RawAnimation.begin().thenLoop("animation.model.持续");
    private static final RawAnimation DISAPPEAR_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.model.消失");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public TimeDomainMagicCircleEntity(EntityType<? extends TimeDomainMagicCircleEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public TimeDomainMagicCircleEntity(Level level) {
        this(ModEntityTypes.TIME_DOMAIN_MAGIC_CIRCLE.get(), level);
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    /**
     * The start tick is set in the same call as the phase, so calling this again, even with the
     * same phase, restarts the phase timer.
     */
    public void setPhase(int phase) {
        this.entityData.set(PHASE, phase);
        this.entityData.set(PHASE_START_TICK, this.tickCount);
    }

    public void startDisappearing() {
        // This guard keeps repeated calls from restarting the 23-tick fade countdown.
        if (this.getPhase() != DISAPPEARING) {
            this.setPhase(DISAPPEARING);
        }
    }

    private int phaseTicks() {
        // The result is clamped to 0 when the stored start tick is ahead of this instance's
        // tickCount. That can happen on a client whose own count began later than the server's.
        return Math.max(0, this.tickCount - this.entityData.get(PHASE_START_TICK));
    }

    public int getCasterEntityId() {
        return this.entityData.get(CASTER_ENTITY_ID);
    }

    public void setCasterEntityId(int casterEntityId) {
        this.entityData.set(CASTER_ENTITY_ID, casterEntityId);
    }

    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);
        // No-gravity is set again each tick, in case outside code has switched it off.
        this.setNoGravity(true);

        if (!this.level().isClientSide) {
            // Triggering is timed by the entity's age, not phaseTicks. Example: the circle spawns,
            // becomes SUSTAINING at tick 23, and if startDisappearing runs at tick 100 it is
            // discarded at tick 123.
            if (this.getPhase() == TRIGGERING && this.tickCount >= TRIGGER_DURATION_TICKS) {
                this.setPhase(SUSTAINING);
            } else if (this.getPhase() == DISAPPEARING && this.phaseTicks() >= DISAPPEAR_DURATION_TICKS) {
                this.discard();
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // New circles start in TRIGGERING, with the phase start at tick 0 to match.
        builder.define(PHASE, TRIGGERING);
        // -1 means no caster has been set.
        builder.define(CASTER_ENTITY_ID, -1);
        builder.define(PHASE_START_TICK, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        // A missing "Phase" key reads as 0, which is TRIGGERING.
        this.entityData.set(PHASE, compound.getInt("Phase"));
        // A saved entity id names another entity after a reload: the caster is unknown
        this.entityData.set(CASTER_ENTITY_ID, -1);
        // tickCount starts again from 0 after a reload, so the phase start is kept as its age
        this.entityData.set(PHASE_START_TICK, this.tickCount - compound.getInt("PhaseTicks"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        compound.putInt("Phase", this.getPhase());
        compound.putInt("CasterEntityId", this.getCasterEntityId());
        // The stored value is the elapsed time in the phase rather than the raw start tick, which
        // means nothing once tickCount resets.
        compound.putInt("PhaseTicks", this.phaseTicks());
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
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The circle renders up to 192 blocks away, compared as a squared distance.
        return distanceSqr < 192.0D * 192.0D;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "time_domain", 0, state -> {
            // This runs on every animation update. The default branch covers SUSTAINING and any
            // unexpected phase value.
            RawAnimation animation = switch (this.getPhase()) {
                case TRIGGERING -> TRIGGER_ANIMATION;
                case DISAPPEARING -> DISAPPEAR_ANIMATION;
                default -> SUSTAIN_ANIMATION;
            };
            return state.setAndContinue(animation);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
