/*
 * Shows a binding-slash effect whose state lives in four synced fields: phase, texture frame, yaw
 * and pitch. Callers drive it through setEffectPhase, setEffectFrame and setPose, and the entity
 * never moves on its own because tick clears its velocity each tick. On the client, tick watches
 * the synced phase and, during GATHER or EXPLOSION, runs a snowstorm-style emitter that spreads
 * particles over several ticks using the effect's shape, direction and rate data. The emitter
 * counters are client-only fields that reset whenever the phase changes, so each phase gets its
 * own emission run.
 */
package net.jalbelio.nera_jadis.entity;

import java.util.UUID;

import net.minecraft.core.particles.SimpleParticleType;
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
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ChantingDemonBindingSlashEntity extends Entity implements GeoEntity {
    /**
     * Phase values stored in PHASE. tick emits particles only for GATHER and EXPLOSION, so TRAVEL
     * shows no particles from this class.
     */
    public static final int TRAVEL = 0;
    public static final int GATHER = 1;
    public static final int EXPLOSION = 2;
    /**
     * The texture has frames 0 to 15, and setEffectFrame and textureFrameAt both cap at
     * FRAME_COUNT - 1. With TEXTURE_FRAME_RATE at 20 and 20 ticks per second, one frame passes per
     * tick.
     */
    public static final int FRAME_COUNT = 16;
    public static final int TEXTURE_FRAME_RATE = 20;

    /**
     * Each synced field gets its default in defineSynchedData and is saved under a matching key in
     * the save methods.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(ChantingDemonBindingSlashEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FRAME =
            SynchedEntityData.defineId(ChantingDemonBindingSlashEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(ChantingDemonBindingSlashEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(ChantingDemonBindingSlashEntity.class, EntityDataSerializers.FLOAT);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Client-only emitter state. clientPhase starts at -1, which matches no phase, so the first
     * client tick always resets the counters. The other three fields track emitter ticks run,
     * particles spawned, and the fractional carry between ticks.
     */
    private int clientPhase = -1;
    private int clientEmitterTicks;
    private int clientParticlesSpawned;
    private double clientParticleRemainder;

    public ChantingDemonBindingSlashEntity(EntityType<? extends ChantingDemonBindingSlashEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public ChantingDemonBindingSlashEntity(Level level) {
        this(ModEntityTypes.CHANTING_DEMON_BINDING_SLASH.get(), level);
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public int getTextureFrame() {
        return this.entityData.get(FRAME);
    }

    public void setEffectPhase(int phase) {
        this.entityData.set(PHASE, phase);
        // Travel restarts the texture from its first frame.
        if (phase == TRAVEL) {
            this.entityData.set(FRAME, 0);
        }
    }

    /**
     * Clamps into 0..15, so -3 stores 0 and 20 stores 15.
     */
    public void setEffectFrame(int frame) {
        this.entityData.set(FRAME, Math.max(0, Math.min(FRAME_COUNT - 1, frame)));
    }

    /**
     * Converts ticks to a frame at TEXTURE_FRAME_RATE frames per 20 ticks, floored and then
     * capped: 7 ticks gives frame 7, and 30 ticks gives frame 15.
     */
    public static int textureFrameAt(int animationTicks) {
        return Math.min(FRAME_COUNT - 1, (int) Math.floor(animationTicks * TEXTURE_FRAME_RATE / 20.0));
    }

    /**
     * Yaw is atan2(x, z) and pitch is the angle above the horizontal plane, both in degrees:
     * direction (1, 0, 0) gives yaw 90 and pitch 0, and (0, 1, 0) gives pitch 90. The angles go
     * into synced data for getEffectYaw/getEffectPitch and also into the entity rotation that
     * emitSnowstorm reads. Setting yRotO and xRotO makes the previous rotation equal the new one.
     */
    public void setPose(Vec3 position, Vec3 direction) {
        this.setPos(position);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        float pitch = (float) Math.toDegrees(Math.atan2(direction.y, horizontal));
        this.entityData.set(YAW, yaw);
        this.entityData.set(PITCH, pitch);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    /**
     * A null id is ignored, which leaves any earlier Target entry in the persistent data.
     */
    public void setTarget(UUID targetId) {
        if (targetId != null) {
            this.getPersistentData().putUUID("Target", targetId);
        }
    }

    public float getEffectYaw() {
        return this.entityData.get(YAW);
    }

    public float getEffectPitch() {
        return this.entityData.get(PITCH);
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is cleared every tick, so the entity stays where setPose put it.
        this.setDeltaMovement(Vec3.ZERO);

        // Only the client emits particles; on the server, tick does nothing more.
        if (!this.level().isClientSide()) {
            return;
        }

        int phase = this.getPhase();
        // A phase change restarts the emitter counters, so GATHER and EXPLOSION each get a full
        // emission run.
        if (phase != this.clientPhase) {
            this.clientPhase = phase;
            this.clientEmitterTicks = 0;
            this.clientParticlesSpawned = 0;
            this.clientParticleRemainder = 0;
        }

        if (phase == GATHER) {
            this.emitSnowstorm(
                    SnowstormParticleEffect.CHANTING_DEMON_BINDING_GATHER,
                    ModParticleTypes.CHANTING_DEMON_BINDING_GATHER.get());
        } else if (phase == EXPLOSION) {
            this.emitSnowstorm(
                    SnowstormParticleEffect.CHANTING_DEMON_BINDING_EXPLOSION,
                    ModParticleTypes.CHANTING_DEMON_BINDING_EXPLOSION.get());
        }
    }

    /**
     * Each call is one emitter tick. It adds particlesPerTick to a fractional carry and spawns the
     * whole part, limited by what remains under maxParticles. For example, at 2.5 per tick the
     * first tick spawns 2 and keeps 0.5, and the second spawns 3 and keeps 0. The emitter stops
     * after emitterTicks ticks, including ticks that spawned nothing.
     */
    private void emitSnowstorm(SnowstormParticleEffect effect, SimpleParticleType particleType) {
        if (this.clientEmitterTicks >= effect.emitterTicks()) {
            return;
        }

        this.clientParticleRemainder += effect.particlesPerTick();
        int available = effect.maxParticles() - this.clientParticlesSpawned;
        int count = Math.min(available, (int) Math.floor(this.clientParticleRemainder));
        // Nothing to spawn, either because the carry is below one or because the cap is reached.
        // The tick still counts toward emitterTicks.
        if (count <= 0) {
            this.clientEmitterTicks++;
            return;
        }
        this.clientParticleRemainder -= count;
        float yaw = this.getYRot();
        float pitch = this.getXRot();
        // The effect's emitter offset is rotated by the entity's yaw and pitch when localPosition
        // is set; otherwise it is used in world axes.
        double[] shapeOffset = effect.offset();
        Vec3 localEmitterOffset = new Vec3(shapeOffset[0], shapeOffset[1], shapeOffset[2]);
        Vec3 emitterOffset = effect.localPosition()
                ? SnowstormParticleAnchorContext.localToWorld(localEmitterOffset, yaw, pitch)
                : localEmitterOffset;
        // The origin is computed once per call, so every particle in this batch shares one emitter
        // point.
        Vec3 origin = this.position().add(emitterOffset);

        for (int index = 0; index < count; index++) {
            Vec3 localOffset;
            Vec3 localDirection;
            // Sphere: a uniform y in [-1, 1] with a uniform azimuth gives a uniform point on the
            // unit sphere. Taking the cube root of the radius gives filled spheres even density by
            // volume.
            if (effect.shape() == SnowstormParticleEffect.Shape.SPHERE) {
                double azimuth = this.random.nextDouble() * Math.PI * 2.0;
                double y = this.random.nextDouble() * 2.0 - 1.0;
                double radial = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                Vec3 normal = new Vec3(
                        Math.cos(azimuth) * radial,
                        y,
                        Math.sin(azimuth) * radial);

                double radius = effect.surfaceOnly()
                        ? effect.radius()
                        : effect.radius() * Math.cbrt(this.random.nextDouble());
                localOffset = normal.scale(radius);
                localDirection = directionFor(effect, normal);
            } else if (effect.shape() == SnowstormParticleEffect.Shape.DISC) {
                double angle = this.random.nextDouble() * Math.PI * 2.0;
                double radius = effect.surfaceOnly()
                        ? effect.radius()
                        : effect.radius() * Math.sqrt(this.random.nextDouble());
                double first = Math.cos(angle) * radius;
                double second = Math.sin(angle) * radius;
                localOffset = switch (effect.planeNormal()) {
                    case X -> new Vec3(0, first, second);
                    case Y -> new Vec3(first, 0, second);
                    case Z -> new Vec3(first, second, 0);
                };
                Vec3 planeNormal = switch (effect.planeNormal()) {
                    case X -> new Vec3(1, 0, 0);
                    case Y -> new Vec3(0, 1, 0);
                    case Z -> new Vec3(0, 0, 1);
                };
                localDirection = directionFor(effect, planeNormal);
            } else {
                double azimuth = this.random.nextDouble() * Math.PI * 2.0;
                double y = this.random.nextDouble() * 2.0 - 1.0;
                double radial = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                Vec3 normal = new Vec3(
                        Math.cos(azimuth) * radial,
                        y,
                        Math.sin(azimuth) * radial);
                localOffset = Vec3.ZERO;
                localDirection = directionFor(effect, normal);
            }

            // Offset and velocity are rotated into world space independently, by localPosition and
            // localVelocity respectively.
            Vec3 worldOffset = effect.localPosition()
                    ? SnowstormParticleAnchorContext.localToWorld(localOffset, yaw, pitch)
                    : localOffset;
            Vec3 localVelocity = localDirection.scale(effect.initialSpeedPerTick());
            Vec3 worldVelocity = effect.localVelocity()
                    ? SnowstormParticleAnchorContext.localToWorld(localVelocity, yaw, pitch)
                    : localVelocity;
            // The anchor context carries this entity's id, position and rotation only around the
            // single addParticle call. The finally block runs clear even if addParticle throws.
            SnowstormParticleAnchorContext.begin(this.getId(), this.position(), yaw, pitch);
            try {
                this.level().addParticle(particleType,
                        origin.x + worldOffset.x, origin.y + worldOffset.y, origin.z + worldOffset.z,
                        worldVelocity.x, worldVelocity.y, worldVelocity.z);
            } finally {
                SnowstormParticleAnchorContext.clear();
            }
        }

        this.clientParticlesSpawned += count;
        this.clientEmitterTicks++;
    }

    /**
     * CUSTOM uses the effect's vector, normalized, unless its squared length is at most 1.0E-8; in
     * that case it falls back to the default direction. INWARDS reverses the default direction,
     * and every other mode keeps it.
     */
    private static Vec3 directionFor(SnowstormParticleEffect effect, Vec3 defaultDirection) {
        if (effect.direction() == SnowstormParticleEffect.Direction.CUSTOM) {
            double[] custom = effect.customDirection();
            Vec3 direction = new Vec3(custom[0], custom[1], custom[2]);
            if (direction.lengthSqr() > 1.0E-8) {
                return direction.normalize();
            }
        }

        double sign = effect.direction() == SnowstormParticleEffect.Direction.INWARDS ? -1.0 : 1.0;
        return defaultDirection.normalize().scale(sign);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PHASE, TRAVEL);
        builder.define(FRAME, 0);
        builder.define(YAW, 0.0f);
        builder.define(PITCH, 0.0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0, so an entity with no saved values loads as TRAVEL at frame 0
        // with yaw 0. The frame is stored as read, without the clamp that setEffectFrame applies.
        this.entityData.set(PHASE, tag.getInt("Phase"));
        this.entityData.set(FRAME, tag.getInt("Frame"));
        this.entityData.set(YAW, tag.getFloat("Yaw"));
        this.entityData.set(PITCH, tag.getFloat("Pitch"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Phase", this.getPhase());
        tag.putInt("Frame", this.getTextureFrame());
        tag.putFloat("Yaw", this.getEffectYaw());
        tag.putFloat("Pitch", this.getEffectPitch());
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * 16384 is 128 squared, so the effect renders within 128 blocks.
     */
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
