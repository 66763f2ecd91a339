/*
 * Keeps a four-part shield effect attached to a living owner and removes the parts one at a time,
 * each behind a timed break animation. configure binds the owner and sets all four bits of a
 * synced active-shield mask, and each tick moves the entity onto that owner. On the server,
 * breakShield either starts a break at once or queues the slot behind the break in progress. tick
 * then finishes the current break after BREAK_ANIMATION_TICKS, clears its bit and starts the next
 * queued slot. The server discards the entity once the owner has been missing or dead for more
 * than 20 consecutive ticks.
 */
package net.jalbelio.nera_jadis.entity;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.particles.ParticleTypes;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class LifeArbitrationShieldEntity extends Entity implements GeoEntity {
    public static final int SHIELD_COUNT = 4;
    public static final int BREAK_ANIMATION_TICKS = 10;
    /**
     * Listed in slot order, the same order as BREAK_TRIGGERS and BREAK_ANIMATIONS, so one slot
     * index selects the matching entry in each array.
     */
    public static final String[] SHIELD_BONES = {"group2", "group5", "group3", "group"};

    /**
     * With four shields this is 0b1111 = 15; bit n set means slot n is still standing.
     */
    private static final int ALL_SHIELDS_MASK = (1 << SHIELD_COUNT) - 1;
    private static final String BASE_CONTROLLER_NAME = "shield_base";
    private static final String BREAK_CONTROLLER_NAME = "shield_break";
    /**
     * Indexed by slot; registerControllers registers each name on the break controller together
     * with the animation at the same index in BREAK_ANIMATIONS.
     */
    private static final String[] BREAK_TRIGGERS = {
            "break_group2",
            "break_group5",
            "break_group3",
            "break_group"
    };
    /**
     * The arrival clip plays once and then idle loops for as long as the entity exists.
     */
    private static final RawAnimation ACTIVE_ANIMATION = RawAnimation.begin()
            .then("animation.life_arbitration.arrival", Animation.LoopType.PLAY_ONCE)
            .then("animation.life_arbitration.idle", Animation.LoopType.LOOP);
    private static final RawAnimation[] BREAK_ANIMATIONS = {
            RawAnimation.begin().thenPlay("animation.life_arbitration.break_group2"),
            RawAnimation.begin().thenPlay("animation.life_arbitration.break_group5"),
            RawAnimation.begin().thenPlay("animation.life_arbitration.break_group3"),
            RawAnimation.begin().thenPlay("animation.life_arbitration.break_group")
    };

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(LifeArbitrationShieldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACTIVE_SHIELDS =
            SynchedEntityData.defineId(LifeArbitrationShieldEntity.class, EntityDataSerializers.INT);
    /**
     * The slot whose break animation is running, or -1 when no break is in progress.
     */
    private static final EntityDataAccessor<Integer> BREAKING_SLOT =
            SynchedEntityData.defineId(LifeArbitrationShieldEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Slots requested while another break is running, kept in request order; breakShield skips a
     * slot that is already queued.
     */
    private final Deque<Integer> pendingBreaks = new ArrayDeque<>();
    /**
     * The tick count at which the current break completes; it is Integer.MAX_VALUE while idle, so
     * the deadline check in tick cannot fire.
     */
    private int breakAtTick = Integer.MAX_VALUE;
    /**
     * Counts consecutive ticks without a living owner; it resets to zero whenever the owner is
     * found.
     */
    private int missingOwnerTicks;

    public LifeArbitrationShieldEntity(EntityType<? extends LifeArbitrationShieldEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public LifeArbitrationShieldEntity(Level level) {
        this(ModEntityTypes.LIFE_ARBITRATION_SHIELD.get(), level);
    }

    /**
     * Places the entity at the owner's feet with zero rotation and marks all four slots as active.
     */
    public void configure(LivingEntity owner) {
        this.entityData.set(OWNER_ID, owner.getId());
        this.entityData.set(ACTIVE_SHIELDS, ALL_SHIELDS_MASK);
        this.moveTo(owner.getX(), owner.getY(), owner.getZ(), 0.0f, 0.0f);
    }

    public int getActiveShieldMask() {
        return this.entityData.get(ACTIVE_SHIELDS);
    }

    public int getBreakingSlot() {
        return this.entityData.get(BREAKING_SLOT);
    }

    /**
     * A queued or breaking slot keeps its bit until its own break finishes, so the result turns
     * true only after the last break completes.
     */
    public boolean isBreakSequenceComplete() {
        return this.getActiveShieldMask() == 0 && this.getBreakingSlot() < 0 && this.pendingBreaks.isEmpty();
    }

    /**
     * Runs on the server only and ignores out-of-range slots and slots whose bit is already clear.
     * Example: if slot 2 and then slot 0 are requested in one tick, slot 2 starts at once and slot
     * 0 waits in the queue until slot 2 finishes 10 ticks later.
     */
    public void breakShield(int slot) {
        if (this.level().isClientSide() || slot < 0 || slot >= SHIELD_COUNT
                || (this.getActiveShieldMask() & (1 << slot)) == 0) {
            return;
        }

        if (this.getBreakingSlot() < 0) {
            startBreaking(slot);
        } else if (!this.pendingBreaks.contains(slot)) {
            this.pendingBreaks.addLast(slot);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clears any fire on every tick.
        this.setRemainingFireTicks(0);
        this.setDeltaMovement(Vec3.ZERO);

        // An unset or stale owner id finds no entity and is treated the same as a dead owner.
        Entity owner = this.level().getEntity(this.entityData.get(OWNER_ID));
        if (owner == null || !owner.isAlive()) {
            // Only the server counts and discards, so removal happens on the 21st consecutive tick
            // without an owner; on the client the counter never advances.
            if (!this.level().isClientSide() && ++this.missingOwnerTicks > 20) {
                this.discard();
                return;
            }
        } else {
            this.missingOwnerTicks = 0;
            this.setPos(owner.getX(), owner.getY(), owner.getZ());
            // On the client during the first 30 ticks, this spawns a ring of particles on every
            // second tick.
            if (this.level().isClientSide() && this.tickCount <= 30 && this.tickCount % 2 == 0) {
                addArrivalParticles(owner);
            }
        }

        // Checking BREAKING_SLOT first avoids finishing a break when none is running.
        if (!this.level().isClientSide() && this.getBreakingSlot() >= 0 && this.tickCount >= this.breakAtTick) {
            finishCurrentBreak();
        }
    }

    private void startBreaking(int slot) {
        this.entityData.set(BREAKING_SLOT, slot);
        // The deadline is measured from the current tick, so each queued slot gets its own full
        // 10-tick animation window.
        this.breakAtTick = this.tickCount + BREAK_ANIMATION_TICKS;
        this.triggerAnim(BREAK_CONTROLLER_NAME, BREAK_TRIGGERS[slot]);
    }

    private void finishCurrentBreak() {
        int slot = this.getBreakingSlot();
        // Clears only this slot's bit; for example, finishing slot 1 with mask 0b1011 leaves
        // 0b1001.
        this.entityData.set(ACTIVE_SHIELDS, this.getActiveShieldMask() & ~(1 << slot));
        this.entityData.set(BREAKING_SLOT, -1);
        this.breakAtTick = Integer.MAX_VALUE;

        // Pulls the oldest queued slot, which chains the breaks one after another without a gap
        // tick.
        Integer nextSlot = this.pendingBreaks.pollFirst();
        if (nextSlot != null) {
            startBreaking(nextSlot);
        }
    }

    /**
     * Places four END_ROD particles on a ring of radius 1.125 at 0°, 90°, 180° and 270°, 0.875
     * above the owner's feet, drifting upward at 0.015 per tick; slot 1 has sin = 1 and cos = 0,
     * so it sits 1.125 along +X.
     */
    private void addArrivalParticles(Entity owner) {
        for (int slot = 0; slot < SHIELD_COUNT; slot++) {
            double angle = Math.toRadians(slot * 90.0);
            this.level().addParticle(ParticleTypes.END_ROD,
                    owner.getX() + Math.sin(angle) * 1.125,
                    owner.getY() + 0.875,
                    owner.getZ() + Math.cos(angle) * 1.125,
                    0.0,
                    0.015,
                    0.0);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_ID, -1);
        builder.define(ACTIVE_SHIELDS, ALL_SHIELDS_MASK);
        builder.define(BREAKING_SLOT, -1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A saved entity id names another entity after a reload: the owner is unknown, so the shield removes itself
        this.entityData.set(OWNER_ID, -1);
        // Masking to the low four bits drops any extra bits in the stored value; a break that was
        // in progress is not restored, so that slot counts as standing again.
        this.entityData.set(ACTIVE_SHIELDS, tag.getInt("ActiveShields") & ALL_SHIELDS_MASK);
        this.entityData.set(BREAKING_SLOT, -1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("OwnerId", this.entityData.get(OWNER_ID));
        tag.putInt("ActiveShields", this.getActiveShieldMask());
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
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The base controller plays the arrival-then-idle sequence unconditionally.
        controllers.add(new AnimationController<>(this, BASE_CONTROLLER_NAME, 0,
                state -> state.setAndContinue(ACTIVE_ANIMATION)));

        AnimationController<LifeArbitrationShieldEntity> breakController =
                new AnimationController<>(this, BREAK_CONTROLLER_NAME, 0, state -> PlayState.STOP);
        for (int slot = 0; slot < SHIELD_COUNT; slot++) {
            breakController.triggerableAnim(BREAK_TRIGGERS[slot], BREAK_ANIMATIONS[slot]);
        }
        controllers.add(breakController);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
