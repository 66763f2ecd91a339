/*
 * Shows a stationary rock-cannon projectile whose synced phase selects its animation: GENERATING
 * plays a generate clip and holds its last frame, and any other value loops. When the animation
 * reaches a "particles" keyframe on the "locator" locator, the client starts an emitter. Each
 * client tick, that emitter releases ROCK_CANNON_DUST particles at the effect's per-tick rate
 * until its emitter time runs out or maxParticles is reached. setPose positions the entity and
 * derives yaw and pitch from a direction vector. Every particle is spawned inside an anchor
 * context that carries this entity's id, position and rotation.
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
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;
import net.jalbelio.nera_jadis.registry.ModEntityTypes;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RockCannonProjectileEntity extends Entity implements GeoEntity {
    public static final int GENERATING = 0;
    public static final int LOOPING = 1;
    public static final double ANIMATION_LOCATOR_Y = 2.40625;
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(RockCannonProjectileEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation GENERATE_ANIMATION = RawAnimation.begin()
            .thenPlayAndHold("animation.rock_cannon.generate");
    private static final RawAnimation LOOP_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.rock_cannon.loop");

    /**
     * A value of -1 means the emitter has not started; tick emits only while the value is at least
     * 0 and below emitterTicks.
     */
    private int clientParticleTicks = -1;
    private int clientParticlesSpawned;
    /**
     * Carries the fractional particle count from tick to tick so that non-integer rates average
     * out; at 2.5 per tick, the emitter spawns 2, then 3, then 2.
     */
    private double clientParticleRemainder;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public RockCannonProjectileEntity(EntityType<? extends RockCannonProjectileEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public RockCannonProjectileEntity(Level level) {
        this(ModEntityTypes.ROCK_CANNON_PROJECTILE.get(), level);
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public void setPhase(int phase) {
        this.entityData.set(PHASE, phase);
    }

    /**
     * Yaw is atan2(x, z) and pitch is the elevation above the horizontal plane; for example, (1,
     * 0, 0) gives yaw 90° and pitch 0, and (0, 1, 0) gives pitch 90°. Setting yRotO and xRotO as
     * well stops rendering from interpolating from the old angles.
     */
    public void setPose(Vec3 position, Vec3 direction) {
        this.setPos(position);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        float pitch = (float) Math.toDegrees(Math.atan2(direction.y, horizontal));
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);

        SnowstormParticleEffect effect = SnowstormParticleEffect.ROCK_CANNON;
        // Emits only during the generate phase and only after the keyframe has started the
        // emitter.
        if (this.level().isClientSide && this.getPhase() == GENERATING && clientParticleTicks >= 0
                && clientParticleTicks < effect.emitterTicks()) {
            clientParticleRemainder += effect.particlesPerTick();
            // Once maxParticles have been spawned, available drops to zero, so count stays at zero
            // while the tick counter runs on to emitterTicks.
            int available = effect.maxParticles() - clientParticlesSpawned;
            int count = Math.min(available, (int) Math.floor(clientParticleRemainder));
            if (count > 0) {
                clientParticleRemainder -= count;
                spawnSnowstormParticles(effect, count);
                clientParticlesSpawned += count;
            }
            clientParticleTicks++;
        }
    }

    /**
     * Called from the keyframe handler; a repeat keyframe restarts the emitter with a fresh
     * budget.
     */
    private void startParticleEmitter() {
        if (this.level().isClientSide) {
            clientParticleTicks = 0;
            clientParticlesSpawned = 0;
            clientParticleRemainder = 0.0;
        }
    }

    private void spawnSnowstormParticles(SnowstormParticleEffect effect, int count) {
        Vec3 origin = this.position();
        for (int i = 0; i < count; i++) {
            // A uniform height in [-1, 1] combined with a uniform azimuth yields directions spread
            // evenly over the unit sphere.
            double azimuth = this.random.nextDouble() * Math.PI * 2.0;
            double y = this.random.nextDouble() * 2.0 - 1.0;
            double radial = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            // The cube root of a uniform sample fills the sphere's volume evenly instead of
            // crowding particles near the centre.
            double radius = effect.surfaceOnly() ? effect.radius() : effect.radius() * Math.cbrt(this.random.nextDouble());
            Vec3 offset = new Vec3(Math.cos(azimuth) * radial, y, Math.sin(azimuth) * radial).scale(radius);
            double directionSign = effect.direction() == SnowstormParticleEffect.Direction.INWARDS ? -1.0 : 1.0;
            // A near-zero offset has no usable direction, so the particle gets no velocity rather
            // than normalizing a zero vector.
            Vec3 velocity = offset.lengthSqr() < 1.0E-8 ? Vec3.ZERO
                    : offset.normalize().scale(effect.initialSpeedPerTick() * directionSign);

            // The finally block clears the context after every spawn, even if addParticle throws,
            // so it never leaks into unrelated particles.
            SnowstormParticleAnchorContext.begin(this.getId(), origin, this.getYRot(), this.getXRot());
            try {
                this.level().addParticle(ModParticleTypes.ROCK_CANNON_DUST.get(),
                        origin.x + offset.x,
                        origin.y + offset.y,
                        origin.z + offset.z,
                        velocity.x,
                        velocity.y,
                        velocity.z);
            } finally {
                SnowstormParticleAnchorContext.clear();
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PHASE, GENERATING);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(PHASE, tag.getInt("Phase"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Phase", this.getPhase());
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
        // 16384 is 128 squared, so the entity renders within 128 blocks.
        return distance < 16384.0;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The phase is read each time the controller is evaluated, so switching it to LOOPING
        // changes the clip on the next evaluation.
        controllers.add(new AnimationController<>(this, "rock_cannon", 0,
                state -> state.setAndContinue(this.getPhase() == GENERATING ? GENERATE_ANIMATION : LOOP_ANIMATION))
                .setParticleKeyframeHandler(event -> {
                    if ("particles".equals(event.getKeyframeData().getEffect())
                            && "locator".equals(event.getKeyframeData().getLocator())) {
                        startParticleEmitter();
                    }
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
