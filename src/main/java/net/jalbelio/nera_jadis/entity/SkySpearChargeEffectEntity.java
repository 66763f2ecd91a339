/*
 * Shows a charge effect that follows a living owner's position and yaw until it is told to
 * contract, then plays a contract animation and removes itself. configure binds the owner, and on
 * each server tick while expanding, the entity copies the owner's position and yaw.
 * beginContraction, which runs on the server, sets a synced flag that switches the animation,
 * stops the following and schedules a discard CONTRACT_ANIMATION_TICKS later. The server discards
 * the entity at once if the owner is missing or dead. Saving keeps the owner id and the
 * contracting flag.
 */
package net.jalbelio.nera_jadis.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class SkySpearChargeEffectEntity extends Entity implements GeoEntity {
    private static final int CONTRACT_ANIMATION_TICKS = 20;
    /**
     * 256 blocks squared, which is 65536.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 256.0 * 256.0;
    private static final RawAnimation EXPAND_ANIMATION = RawAnimation.begin()
            .thenPlayAndHold("animation.sky_spear_charge_effect.expand");
    private static final RawAnimation CONTRACT_ANIMATION = RawAnimation.begin()
            .then("animation.sky_spear_charge_effect.contract", Animation.LoopType.PLAY_ONCE);

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(SkySpearChargeEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CONTRACTING =
            SynchedEntityData.defineId(SkySpearChargeEffectEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The server-side removal deadline; it stays Integer.MAX_VALUE until contraction begins.
     */
    private int discardAtTick = Integer.MAX_VALUE;

    public SkySpearChargeEffectEntity(EntityType<? extends SkySpearChargeEffectEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public SkySpearChargeEffectEntity(Level level) {
        this(ModEntityTypes.SKY_SPEAR_CHARGE_EFFECT.get(), level);
    }

    public void configure(LivingEntity owner) {
        this.entityData.set(OWNER_ID, owner.getId());
        this.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0.0F);
    }

    public void beginContraction() {
        // Ignoring repeat calls stops them from pushing the removal deadline further back.
        if (this.level().isClientSide() || this.entityData.get(CONTRACTING)) {
            return;
        }
        this.entityData.set(CONTRACTING, true);
        this.discardAtTick = this.tickCount + CONTRACT_ANIMATION_TICKS;
    }

    public boolean isContracting() {
        return this.entityData.get(CONTRACTING);
    }

    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);

        Entity owner = this.level().getEntity(this.entityData.get(OWNER_ID));
        if (owner != null && owner.isAlive()) {
            // Only the server moves the entity, and it stops once contraction begins, so the
            // contract animation plays where the entity stood.
            if (!this.level().isClientSide() && !this.isContracting()) {
                this.setPos(owner.getX(), owner.getY(), owner.getZ());
                this.setYRot(owner.getYRot());
            }
        } else if (!this.level().isClientSide()) {
            this.discard();
            return;
        }

        if (!this.level().isClientSide() && this.isContracting() && this.tickCount >= this.discardAtTick) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_ID, -1);
        builder.define(CONTRACTING, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The owner id is restored as saved; if no living entity has that id, the next server tick
        // discards the effect.
        this.entityData.set(OWNER_ID, tag.getInt("OwnerId"));
        boolean contracting = tag.getBoolean("Contracting");
        this.entityData.set(CONTRACTING, contracting);
        if (contracting) {
            // The deadline is measured from the tick count at load, so an effect that was
            // contracting plays a full 20 ticks again before removal.
            this.discardAtTick = this.tickCount + CONTRACT_ANIMATION_TICKS;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("OwnerId", this.entityData.get(OWNER_ID));
        tag.putBoolean("Contracting", this.isContracting());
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

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The flag is read on each evaluation; expand holds its final frame until contraction
        // switches the clip.
        controllers.add(new AnimationController<>(this, "charge_effect", 0,
                state -> state.setAndContinue(
                        this.isContracting() ? CONTRACT_ANIMATION : EXPAND_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
