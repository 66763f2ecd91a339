/*
 * Client particle that flies at a fixed speed toward a center point and collapses onto it, with
 * size, lifetime, collision, flipbook frames, colour, acceleration and drag all read from the
 * HELLFIRE effect. The constructor takes the center from the anchor published through
 * SnowstormParticleAnchorContext. Without an anchor, the center is placed one effect radius ahead
 * along the spawn velocity. With an anchor, each tick first carries the particle's offset along
 * with the anchor entity's movement and turning, then re-targets the entity's current position,
 * then steers. If the anchor entity is gone, the particle is removed.
 */
package net.jalbelio.nera_jadis.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.particle.SnowstormParticleAnchorContext;
import net.jalbelio.nera_jadis.particle.SnowstormParticleEffect;

/// 地狱火蓄力白球。生命周期与曲线由 [SnowstormParticleEffect.HELLFIRE] 驱动。
public final class HellfireChargeParticle extends TextureSheetParticle {
    private static final SnowstormParticleEffect EFFECT = SnowstormParticleEffect.HELLFIRE;

    private final SpriteSet sprites;
    /**
     * Entity id of the anchor, or -1 when the constructor saw no anchor context; with -1 the
     * target never moves.
     */
    private final int anchorEntityId;
    /**
     * Length of the spawn velocity, reused every tick as the step toward the target; for example
     * velocity (0.3, 0, 0.4) gives 0.5 blocks per tick.
     */
    private final double inwardSpeed;
    /**
     * Anchor pose from the previous tick, needed to turn the particle's world position back into
     * an offset in the old orientation.
     */
    private Vec3 lastAnchorPosition;
    private float lastAnchorYaw;
    private float lastAnchorPitch;
    private double targetX;
    private double targetY;
    private double targetZ;

    private HellfireChargeParticle(
        ClientLevel level,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;
        // Overwrites whatever the superclass constructor stored, so the particle starts with
        // exactly the given velocity, whose length inwardSpeed records.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        this.inwardSpeed = Math.sqrt(velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ);

        SnowstormParticleAnchorContext.Anchor anchor = SnowstormParticleAnchorContext.current();
        if (anchor != null) {
            this.anchorEntityId = anchor.entityId();
            this.lastAnchorPosition = anchor.position();
            this.lastAnchorYaw = anchor.yaw();
            this.lastAnchorPitch = anchor.pitch();
            this.targetX = anchor.position().x;
            this.targetY = anchor.position().y;
            this.targetZ = anchor.position().z;
        } else {
            this.anchorEntityId = -1;
            Vec3 center;
            // Guards the division by speed; for example spawn (0,0,0), velocity (0,0,0.2) and
            // radius 3 give center (0,0,3), and zero velocity makes the spawn point itself the
            // center, so the first tick snaps in place.
            if (this.inwardSpeed > 1.0E-6D) {
                center = new Vec3(x, y, z).add(new Vec3(velocityX, velocityY, velocityZ)
                    .scale(EFFECT.radius() / this.inwardSpeed));
            } else {
                center = new Vec3(x, y, z);
            }
            this.lastAnchorPosition = center;
            this.targetX = center.x;
            this.targetY = center.y;
            this.targetZ = center.z;
        }

        // No friction or gravity from the base tick; all motion comes from the steering and effect
        // terms below.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = EFFECT.collision();
        this.quadSize = EFFECT.width();
        this.setSize(EFFECT.width(), EFFECT.height());
        this.lifetime = EFFECT.particleLifetimeTicks();
        this.roll = (float) EFFECT.randomInitialRotation(this.random);
        // Matching oRoll keeps the first frame from interpolating roll up from zero.
        this.oRoll = this.roll;
        this.updateFlipbook();
        this.updateTint();
    }

    @Override
    public void tick() {
        // A false result means the particle was just removed, so it must not move this tick.
        if (!this.updateAnchorTransform()) {
            return;
        }

        double dx = this.targetX - this.x;
        double dy = this.targetY - this.y;
        double dz = this.targetZ - this.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Snapping when the target is within one step stops overshoot and back-and-forth jitter,
        // and the last-tick test forces arrival; for example speed 0.5 and distance 0.4 snaps.
        if (distance <= this.inwardSpeed + 1.0E-6D || this.age >= this.lifetime - 1) {
            this.setPos(this.targetX, this.targetY, this.targetZ);
            this.xd = 0.0D;
            this.yd = 0.0D;
            this.zd = 0.0D;
        } else if (distance > 1.0E-6D) {
            // Re-aims the velocity straight at the target each tick while keeping its length at
            // inwardSpeed.
            this.xd = dx / distance * this.inwardSpeed;
            this.yd = dy / distance * this.inwardSpeed;
            this.zd = dz / distance * this.inwardSpeed;
        }

        // Acceleration and drag act on the steered velocity, so they change this tick's step; drag
        // 0.1 turns xd 0.5 into 0.45.
        this.xd += EFFECT.accelerationXPerTickSquared();
        this.yd += EFFECT.accelerationYPerTickSquared();
        this.zd += EFFECT.accelerationZPerTickSquared();
        this.xd -= this.xd * EFFECT.linearDragPerTick();
        this.yd -= this.yd * EFFECT.linearDragPerTick();
        this.zd -= this.zd * EFFECT.linearDragPerTick();

        // The base tick moves by xd/yd/zd, advances age and removes the particle once its lifetime
        // runs out.
        super.tick();
        if (!this.removed) {
            this.updateFlipbook();
            this.updateTint();
        }
    }

    /**
     * Keeps an anchored particle at the same offset from its entity as the entity moves and turns;
     * returns false after removing the particle when the entity is missing or removed.
     */
    private boolean updateAnchorTransform() {
        if (this.anchorEntityId < 0) {
            return true;
        }

        Entity anchor = this.level.getEntity(this.anchorEntityId);
        if (anchor == null || anchor.isRemoved()) {
            this.remove();
            return false;
        }

        Vec3 current = anchor.position();
        float yaw = anchor.getYRot();
        float pitch = anchor.getXRot();
        Vec3 relative = new Vec3(this.x, this.y, this.z).subtract(this.lastAnchorPosition);
        // Undoes the old yaw and then the old pitch to get the offset in the anchor's own frame;
        // the inverse must reverse the order of the forward rotation below.
        Vec3 local = relative
            .yRot((float) Math.toRadians(-this.lastAnchorYaw))
            .xRot((float) Math.toRadians(this.lastAnchorPitch));
        Vec3 rotated = local
            .xRot((float) Math.toRadians(-pitch))
            .yRot((float) Math.toRadians(yaw));
        Vec3 updated = current.add(rotated);
        this.setPos(updated.x, updated.y, updated.z);
        // The target follows the entity's current position, so steering chases a moving center.
        this.targetX = current.x;
        this.targetY = current.y;
        this.targetZ = current.z;
        this.lastAnchorPosition = current;
        this.lastAnchorYaw = yaw;
        this.lastAnchorPitch = pitch;
        return true;
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    private void updateFlipbook() {
        int frames = EFFECT.frameCount();
        int frame;
        if (EFFECT.stretchToLifetime()) {
            // Stretch mode spreads all frames over the lifetime: 8 frames, lifetime 20, age 10
            // gives frame 4; the min keeps the final tick on the last frame.
            frame = Math.min(frames - 1, (int) ((float) (this.age * frames) / this.lifetime));
        } else {
            // Otherwise frames advance at a fixed rate with 20 ticks per second: 10 fps at age 7
            // gives 3.5, truncated to frame 3, held at the last frame afterwards.
            frame = Math.min(frames - 1, (int) (this.age * EFFECT.framesPerSecond() / 20.0D));
        }
        this.setSprite(this.sprites.get(frame, frames));
    }

    private void updateTint() {
        // Samples the colour curve at age/lifetime, clamped to 1, and uses the fourth element as
        // alpha.
        float[] color = EFFECT.colorAt(Math.min(1.0F, (float) this.age / this.lifetime));
        this.setColor(color[0], color[1], color[2]);
        this.setAlpha(color[3]);
    }

    /** 客户端粒子提供者。 */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
            SimpleParticleType type,
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
        ) {
            // The constructor reads the anchor context, so any anchor must be active while this
            // call runs to be captured.
            return new HellfireChargeParticle(
                level,
                x,
                y,
                z,
                velocityX,
                velocityY,
                velocityZ,
                this.sprites
            );
        }
    }
}
