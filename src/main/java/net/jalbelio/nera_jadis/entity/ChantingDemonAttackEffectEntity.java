/*
 * A short-lived visual entity for a chanting demon attack, with no collision and no movement. The
 * spawner calls setEffectRotation; the swing angle reaches clients through synced entity data. The
 * server discards the entity once its tick count reaches the lifetime. renderFrame is a plain
 * field, neither synced nor saved, that a renderer can read and write on its own side.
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

public final class ChantingDemonAttackEffectEntity extends Entity implements GeoEntity {
	/**
	 * Synced so client renderers see the angle the server set; it defaults to -35 until set.
	 */
	private static final EntityDataAccessor<Float> SWING_ANGLE = SynchedEntityData.defineId(ChantingDemonAttackEffectEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Eleven ticks is 0.55 seconds at 20 ticks per second.
	 */
	private static final int LIFETIME_TICKS = 11;
	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Not synced or saved, so each side keeps its own value, starting at 0.
	 */
	private int renderFrame;

	public ChantingDemonAttackEffectEntity(EntityType<? extends ChantingDemonAttackEffectEntity> entityType, Level level) {
		super(entityType, level);
		// Together with zeroing the velocity every tick, this keeps the effect where it spawned.
		this.noPhysics = true;
		this.setNoGravity(true);
	}

	public ChantingDemonAttackEffectEntity(Level level) {
		this(ModEntityTypes.CHANTING_DEMON_ATTACK_EFFECT.get(), level);
	}

	public void setEffectRotation(float yaw, float swingAngle) {
		this.setYRot(yaw);
		// Setting the previous yaw as well stops interpolation from sweeping from an old yaw on
		// the first rendered frame.
		this.yRotO = yaw;
		this.entityData.set(SWING_ANGLE, swingAngle);
	}

	public float getSwingAngle() {
		return this.entityData.get(SWING_ANGLE);
	}

	public int getRenderFrame() {
		return this.renderFrame;
	}

	public void setRenderFrame(int renderFrame) {
		this.renderFrame = renderFrame;
	}

	@Override
	public void tick() {
		super.tick();
		this.setDeltaMovement(Vec3.ZERO);
		// Only the server discards; client copies go away when the server removes the entity.
		if (!this.level().isClientSide() && this.tickCount >= LIFETIME_TICKS) {
			this.discard();
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(SWING_ANGLE, -35.0F);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// A tag without the key reads 0.
		this.entityData.set(SWING_ANGLE, tag.getFloat("SwingAngle"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putFloat("SwingAngle", this.entityData.get(SWING_ANGLE));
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
		// The argument is a squared distance, so this renders within 96 blocks.
		return distance < 96.0 * 96.0;
	}

	/**
	 * No controllers are registered; the cache only fulfils GeoEntity.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}
}
