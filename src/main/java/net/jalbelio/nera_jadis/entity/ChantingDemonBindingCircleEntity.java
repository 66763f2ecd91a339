/*
 * A server-driven animation state machine for a binding circle. It plays appear frames, holds on
 * the last appear frame until startDisappearing is called, then plays disappear frames and
 * discards itself. Phase and texture frame are synced entity data, so client renderers only read
 * getPhase and getTextureFrame. The server-only counter animationTicks restarts at each phase
 * change. Frame rates are in frames per second and are converted to 20 ticks per second.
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

public final class ChantingDemonBindingCircleEntity extends Entity implements GeoEntity {
	public static final int APPEARING = 0;
	public static final int HOLDING = 1;
	public static final int DISAPPEARING = 2;
	public static final int APPEAR_FRAME_COUNT = 17;
	public static final int DISAPPEAR_FRAME_COUNT = 14;
	public static final int APPEAR_FRAME_RATE = 30;
	public static final int DISAPPEAR_FRAME_RATE = 30;
	/**
	 * 17 frames at 30 fps is 17 × 20 / 30 = 11.33 ticks, rounded up to 12.
	 */
	public static final int APPEAR_DURATION_TICKS = animationDurationTicks(APPEAR_FRAME_COUNT, APPEAR_FRAME_RATE);

	/**
	 * 14 frames at 30 fps is 9.33 ticks, rounded up to 10.
	 */
	private static final int DISAPPEAR_DURATION_TICKS = animationDurationTicks(DISAPPEAR_FRAME_COUNT, DISAPPEAR_FRAME_RATE);

	private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(ChantingDemonBindingCircleEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> FRAME = SynchedEntityData.defineId(ChantingDemonBindingCircleEntity.class, EntityDataSerializers.INT);

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Not saved, so after a reload the counter restarts at 0 in the saved phase.
	 */
	private int animationTicks;

	public ChantingDemonBindingCircleEntity(EntityType<? extends ChantingDemonBindingCircleEntity> entityType, Level level) {
		super(entityType, level);
		this.noPhysics = true;
		this.setNoGravity(true);
	}

	public ChantingDemonBindingCircleEntity(Level level) {
		this(ModEntityTypes.CHANTING_DEMON_BINDING_CIRCLE.get(), level);
	}

	public int getPhase() {
		return this.entityData.get(PHASE);
	}

	public int getTextureFrame() {
		return this.entityData.get(FRAME);
	}

	/**
	 * Has no effect on the client. A call during APPEARING cuts straight to the disappear
	 * animation, and a repeat call restarts it.
	 */
	public void startDisappearing() {
		if (!this.level().isClientSide()) {
			this.entityData.set(PHASE, DISAPPEARING);
			this.entityData.set(FRAME, 0);
			this.animationTicks = 0;
		}
	}

	@Override
	public void tick() {
		super.tick();
		this.setDeltaMovement(Vec3.ZERO);
		// Clients never advance the animation; they only read the synced values.
		if (this.level().isClientSide()) return;

		int phase = getPhase();
		// The counter rises before the frame is computed, so the first tick already gives frame
		// floor(1 × 30 / 20) = 1; frame 0 shows only before that tick.
		this.animationTicks++;
		if (phase == APPEARING) {
			int frame = frameAt(this.animationTicks, APPEAR_FRAME_COUNT, APPEAR_FRAME_RATE);
			// At tick 12 the phase becomes HOLDING on frame 16; tick 11 gives floor(16.5) = 16
			// too. HOLDING has no branch, so the frame stays fixed.
			if (this.animationTicks >= APPEAR_DURATION_TICKS) {
				this.entityData.set(PHASE, HOLDING);
				this.entityData.set(FRAME, APPEAR_FRAME_COUNT - 1);
			} else {
				this.entityData.set(FRAME, frame);
			}
		} else if (phase == DISAPPEARING) {
			// Ticks 1 to 9 give frames 1 to 13 (tick 9: floor(13.5) = 13); at tick 10 the entity
			// is discarded.
			if (this.animationTicks >= DISAPPEAR_DURATION_TICKS) {
				this.discard();
			} else {
				this.entityData.set(FRAME, frameAt(this.animationTicks, DISAPPEAR_FRAME_COUNT, DISAPPEAR_FRAME_RATE));
			}
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(PHASE, APPEARING);
		builder.define(FRAME, 0);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// Missing keys read 0, which restores APPEARING at frame 0.
		this.entityData.set(PHASE, tag.getInt("Phase"));
		this.entityData.set(FRAME, tag.getInt("Frame"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("Phase", getPhase());
		tag.putInt("Frame", getTextureFrame());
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
		return distance < 128.0 * 128.0;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}

	private static int animationDurationTicks(int frameCount, int frameRate) {
		// Never below one tick, even with zero frames.
		return Math.max(1, (int) Math.ceil(frameCount * 20.0 / frameRate));
	}

	private static int frameAt(int ticks, int frameCount, int frameRate) {
		// Clamped to the last frame; the product ticks × frameRate is an int before it is divided
		// by 20.0.
		return Math.min(frameCount - 1, (int) Math.floor(ticks * frameRate / 20.0));
	}
}
