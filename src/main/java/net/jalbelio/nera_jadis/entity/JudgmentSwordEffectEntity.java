/*
 * Holds the giant Judgment blade as a GeckoLib entity with no behaviour of its own: it has no
 * physics or gravity, zeroes its motion every tick, stores no data and syncs none, and cannot be
 * picked or pushed. It moves only when its position is set from outside, and registerControllers
 * adds no controllers, so GeckoLib plays no animation on it.
 */
package net.jalbelio.nera_jadis.entity;

import net.minecraft.nbt.CompoundTag;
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

/**
 * The Judgment blade that descends on a launched target; JudgmentSkillHandler places it every tick.
 */
public final class JudgmentSwordEffectEntity extends Entity implements GeoEntity {
    /**
     * One GeckoLib cache per entity, made as the entity is constructed.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public JudgmentSwordEffectEntity(EntityType<? extends JudgmentSwordEffectEntity> entityType, Level level) {
        super(entityType, level);
        // noPhysics skips block collision when the entity moves.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public JudgmentSwordEffectEntity(Level level) {
        // Shorthand for code that spawns the blade with the registered entity type.
        this(ModEntityTypes.JUDGMENT_SWORD_EFFECT.get(), level);
    }

    @Override
    public void tick() {
        super.tick();
        // Clearing motion after super.tick stops any velocity applied by other code from carrying
        // into the next tick.
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Nothing is read or written, so a reloaded blade keeps only what the base Entity saves.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        // The crosshair and attacks pass through the blade.
        return false;
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove it off the position it was given.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
